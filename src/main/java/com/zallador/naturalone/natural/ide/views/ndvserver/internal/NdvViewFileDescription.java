/*
 * Holds the connection settings of a Natural server plus a list of selected tree nodes, so that a
 * selection can be turned into bytes and later rebuilt as node objects. The list constructor reads
 * connection values from the first recognised node and adds one FileDesc per library, group,
 * object or DDM node. writeToStream and readFromStream use one fixed field order (connection
 * fields first, then a count, then each FileDesc), which toBytes and fromBytes wrap. toObjectArray
 * opens a new connection from the stored values and creates one view node per FileDesc.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileDdm;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewObjectNode;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.pal.external.PalTypeSystemFileFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NdvViewFileDescription
{
    private String environment;
    private String host;
    private int port;
    private String sessionParameter;
    private String uid;
    private String pwd;
    private boolean isSslActive;
    private boolean isSslNoAuthent;
    /**
     * One serialised node: its system file, library, filter, object type, kind and node type,
     * which toObjectArray uses to choose the node class.
     */
    private class FileDesc
    {
        /**
         * Node-type codes stored in nodeType. toObjectArray treats OBJECT_NODE, SYSTEMFILE_NODE
         * and any other value not listed there alike, building an object node.
         */
        private static final int OBJECT_NODE = 0;
        private static final int GROUP_NODE = 1;
        private static final int LIBRARY_NODE = 2;
        private static final int SYSTEMFILE_NODE = 3;
        private static final int SYSTEMFILE_DDM_NODE = 4;
        
        private IPalTypeSystemFile systemFile;
        private String library;
        private String filter;
        /**
         * type is the object-type id that toObjectArray looks up in typeToName; kind is the value
         * taken from the node's getKind call.
         */
        private int type;
        private int kind;
        private int nodeType;
        
        public FileDesc(IPalTypeSystemFile systemFile, String library, String filter, int type, int kind, int nodeType)
        {
            this.systemFile = systemFile;
            this.library = library;
            this.filter = filter;
            this.type = type;
            this.kind = kind;
            this.nodeType = nodeType;
        }
        
        public FileDesc()
        {
        }
        
        public IPalTypeSystemFile getSystemFile() {
			return systemFile;
		}
		public void setSystemFile(IPalTypeSystemFile systemFile) {
			this.systemFile = systemFile;
		}
		public String getLibrary()
        {
            return library;
        }
        public void setLibrary(String library)
        {
            this.library = library;
        }
        public String getFilter()
        {
            return filter;
        }
        public void setFilter(String filter)
        {
            this.filter = filter;
        }
        public int getType()
        {
            return type;
        }
        public void setType(int type)
        {
            this.type = type;
        }
        public int getKind()
        {
            return kind;
        }
        public void setKind(int kind)
        {
            this.kind = kind;
        }
        public void setNodeType(int nodeType)
        {
            this.nodeType = nodeType;
        }
        public int getNodeType()
        {
            return nodeType;
        }
        /**
         * Writes database id, file number and system-file kind, then cipher and password as UTF,
         * then library, filter, type, kind and nodeType. systemFile and every string must be
         * non-null, since writeUTF throws NullPointerException on null and only IOException is
         * caught.
         */
        public void writeToStream(DataOutputStream writeOut)
        {
            try
            {
                writeOut.writeInt(systemFile.getDatabaseId());
                writeOut.writeInt(systemFile.getFileNumber());
                writeOut.writeInt(systemFile.getKind());                
                writeOut.writeUTF(systemFile.getCipher());
                writeOut.writeUTF(systemFile.getPassword());
                writeOut.writeUTF(library);
                writeOut.writeUTF(filter);
                writeOut.writeInt(type);
                writeOut.writeInt(kind);
                writeOut.writeInt(nodeType);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        /**
         * Reads in exactly the order writeToStream writes. The system file is rebuilt through the
         * factory from id, file number and kind, then gets its cipher and password.
         */
        public void readFromStream(DataInputStream readIn)
        {
            try
            {
                int dbId = readIn.readInt();
                int fnr = readIn.readInt();
                // This local kind is the system file's kind and hides the field; the field is set
                // later through this.kind from the next int in the stream.
                int kind = readIn.readInt();
                IPalTypeSystemFile systemFile = PalTypeSystemFileFactory.newInstance(dbId, fnr, kind);
                systemFile.setCipher(readIn.readUTF());
                systemFile.setPassword(readIn.readUTF());
                this.systemFile = systemFile;
                
                library = readIn.readUTF();
                filter = readIn.readUTF();
                type = readIn.readInt();
                this.kind = readIn.readInt();
                nodeType = readIn.readInt();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Copied from the connection in setValues and written back onto the new connection in
     * toObjectArray.
     */
    private int fsecDbId=0;
    private int fsecFileNumber=0;
    /**
     * Combined object type of all added files: -1 while empty, the shared type while all match, or
     * 131072 once two types differ.
     */
    private int type;
    /**
     * Set from the last object the list constructor visits.
     */
    private boolean loadProjectAllowed = true;

    private List<FileDesc> fileDescriptions = new ArrayList<FileDesc>();
    /**
     * Maps object-type ids to names, used as the labels of group and DDM nodes in toObjectArray.
     */
    private Hashtable<Integer, String> typeToName = ObjectType.getInstanceIdName();
    
	/**
	 * Sets only the basic connection fields; SSL flags and the fsec values keep their defaults of
	 * false and 0.
	 */
	public NdvViewFileDescription(String environment, String host, int port, String sessionParameter, String uid, String pwd)
	{
	    this.environment = environment;
	    this.host = host;
	    this.port = port;
	    this.sessionParameter = sessionParameter;
	    this.uid = uid;
	    this.pwd = pwd;	    
	    setType(-1);
	}
	
	public NdvViewFileDescription(INaturalServer naturalServer)
	 {
	     this(naturalServer.getNdvConnection().getEnvironment(),
	        naturalServer.getNdvConnection().getHost(),
	        naturalServer.getNdvConnection().getPort(),
	        naturalServer.getNdvConnection().getSessionParameter(),
	        naturalServer.getNdvConnection().getUid(), 
	        naturalServer.getNdvConnection().getPwd());
	     setType(-1);
	}
		
	public NdvViewFileDescription()
	{
	    
	}
	
	/**
	 * Accepts a mixed selection. Objects that are none of the four node interfaces add no FileDesc
	 * but still update loadProjectAllowed. The casts to the concrete view-node classes assume each
	 * node implementing an interface is also that class.
	 */
	public NdvViewFileDescription(List<Object> objects)
	{
	    this();
	    setType(-1);
	    // Connection values are taken only from the first recognised node, so all nodes are taken
	    // to belong to one server.
	    boolean isFirst = true;
        
	    for ( Object object : objects )
		{
		    if(object instanceof INdvLibrary)
            {
		        INdvLibrary node = (INdvLibrary)object;
                if(isFirst)
                {
                    setValues(node.getNaturalServer());
                    isFirst = false;
                }
                // Library nodes are stored with type 131072, the same value addFiles uses for a
                // mixed selection.
                addFiles(node.getSystemFile(),
                                node.getLibrary(),
                                ((AbstractNdvBase)node).getFilter(),
    			                131072,
    			                ((NdvViewLibraryNode)node).getKind(NdvViewId.NATURALANYSOURCE),
    			                NdvViewFileDescription.FileDesc.LIBRARY_NODE);
            }
            else if(object instanceof INdvGroup)
			{
                INdvGroup groupNode = (INdvGroup)object;
			    if(isFirst)
			    {
			        setValues(groupNode.getNaturalServer());
			        isFirst = false;
			    }

                addFiles(groupNode.getSystemFile(),
                                groupNode.getLibrary(),
				                ((AbstractNdvBase)groupNode).getFilter(),
				                groupNode.getType(),
				                ((NdvViewGroupNode)groupNode).getKind(NdvViewId.NATURALANYSOURCE),
				                FileDesc.GROUP_NODE);                
			}
			else if(object instanceof INdvObject)
			{
			    INdvObject objectNode = (INdvObject)object;
			    if(isFirst)
			    {
			        setValues(objectNode.getNaturalServer());
			        isFirst = false;
			    }

				// The object name goes into the filter slot; toObjectArray reads it back as both
				// the name and the short name.
				addFiles(objectNode.getSystemFile(),
			                    objectNode.getLibrary(),
			                    objectNode.getObjectName(),
			                    objectNode.getType(),
			                    ((NdvViewObjectNode)objectNode).getKind(NdvViewId.NATURALANYSOURCE),
			                    FileDesc.OBJECT_NODE);
			}
			else if (object instanceof INdvSystemFileDdm)
            {
                INdvSystemFileDdm ddmNode = (INdvSystemFileDdm)object;
                if(isFirst)
                {
                    setValues(ddmNode.getNaturalServer());
                    isFirst = false;
                }               
                // DDM nodes have no library, so an empty string is stored, which also keeps
                // writeUTF from failing on null.
                addFiles(ddmNode.getSystemFile(),
                				"",
                				((AbstractNdvBase)ddmNode).getFilter(),
                				8,
                                ((NdvViewSystemFileDdmNode)ddmNode).getKind(NdvViewId.NATURALANYSOURCE),
                                FileDesc.SYSTEMFILE_DDM_NODE);
            }
			// Runs for every object and overwrites the previous result, so only the last object's
			// answer is kept.
			setLoadProjectAllowed(NdvViewSelectionUtil.projectLoadAllowedForObject(object));
		}
	}
	
	/**
	 * Copies every connection field, including SSL flags and fsec values, from the server's
	 * current connection.
	 */
	public void setValues(INaturalServer palTransactions)
	{
	    setEnvironment(palTransactions.getNdvConnection().getEnvironment()); 
		setHost(palTransactions.getNdvConnection().getHost());
		setPort(palTransactions.getNdvConnection().getPort());
		setSessionParameter(palTransactions.getNdvConnection().getSessionParameter());
		setUid(palTransactions.getNdvConnection().getUid());
		setPwd(palTransactions.getNdvConnection().getPwd());
		setSslActive(palTransactions.getNdvConnection().isSslActive());
		setSslNoAuthent(palTransactions.getNdvConnection().isSslNoAuthentication());
		setFsecDbId(palTransactions.getNdvConnection().getFsecDbId());
		setFsecFileNumber(palTransactions.getNdvConnection().getFsecFnr());
	}

	public boolean isLoadProjectAllowed() {
		return loadProjectAllowed;
	}

	public void setLoadProjectAllowed(boolean loadProjectAllowed) {
		this.loadProjectAllowed = loadProjectAllowed;
	}
		
	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getSessionParameter() {
		return sessionParameter;
	}

	public void setSessionParameter(String sessionParameter) {
		this.sessionParameter = sessionParameter;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPwd() {
		return pwd;
	}

	public boolean isSslActive() {
		return isSslActive;
	}

	public boolean isSslNoAuthent() {
		return isSslNoAuthent;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setSslActive(boolean isSslActive) {
		this.isSslActive = isSslActive;
	}

	public void setSslNoAuthent(boolean isSslNoAuthent) {
		this.isSslNoAuthent = isSslNoAuthent;
	}

	/**
	 * Updates the combined type before adding. Example: adding types 5, 5, 7 gives -1→5, stays 5,
	 * then 131072 because 7 differs; after that any further type leaves it at 131072.
	 */
	public void addFiles(IPalTypeSystemFile systemFile, String library, String filter, int type, int kind, int nodeType)
	{
	    if(getType() == -1)
	    {
	        setType(type);
	    }
	    else if(getType() != 131072 && getType() != type)
	    {
	        setType(131072);
	    }
	    fileDescriptions.add(new FileDesc(systemFile,
                				        library,
                				        filter,
                				        type,
                				        kind,
                				        nodeType));                
	   
	}
	public int getType()
	{
	    return type;
	}
	/**
	 * Private so that outside callers change the type only through addFiles.
	 */
	private void setType(int type)
	{
	    this.type = type;
	}
	/**
	 * Field order here is the wire format and must match readFromStream exactly; the FileDesc
	 * count comes before the entries so the reader knows how many to read.
	 */
	public void writeToStream(DataOutputStream writeOut)
	{
	    try
	    {
	        writeOut.writeUTF(environment);
    		writeOut.writeUTF(host);
    		writeOut.writeInt(port);
    		writeOut.writeBoolean(isSslActive);
    		writeOut.writeBoolean(isSslNoAuthent);
    		writeOut.writeUTF(sessionParameter);
    		writeOut.writeUTF(uid);
    		writeOut.writeUTF(pwd);
    		writeOut.writeInt(type);
    		writeOut.writeBoolean(isLoadProjectAllowed());
    		writeOut.writeInt(fsecDbId);
    		writeOut.writeInt(fsecFileNumber);
    		writeOut.writeInt(fileDescriptions.size());
	        for(int i=0; i<fileDescriptions.size(); i++)
	        {
	            FileDesc desc = fileDescriptions.get(i);
	            desc.writeToStream(writeOut);
	        }
	    }
        catch (IOException e)
        {
            e.printStackTrace();
        }	    
	}
	/**
	 * Appends the read entries to fileDescriptions, so reading into an instance that already holds
	 * entries keeps the old ones. A short or damaged stream stops at the IOException, leaving the
	 * fields read so far set.
	 */
	public void readFromStream(DataInputStream readIn)
	{
	    try
	    {
    	    environment = readIn.readUTF();
    		host = readIn.readUTF();
    		port = readIn.readInt();
    		isSslActive = readIn.readBoolean();
    		isSslNoAuthent = readIn.readBoolean();
    		sessionParameter = readIn.readUTF();
    		uid = readIn.readUTF();
    		pwd = readIn.readUTF();
    		type = readIn.readInt();
    		loadProjectAllowed = readIn.readBoolean();
    		fsecDbId = readIn.readInt();
    		fsecFileNumber = readIn.readInt();
    		// The count written by writeToStream decides how many FileDesc records follow.
    		int size = readIn.readInt();
    		for(int i=0; i<size; i++)
    		{
    		    FileDesc desc = new FileDesc();
    		    desc.readFromStream(readIn);
    		    fileDescriptions.add(desc);
    		}
	    }
        catch (IOException e)
        {
            e.printStackTrace();
        }
	    
	}
	/**
	 * Builds a new connection from the stored values rather than reusing one, so the result
	 * depends only on what was serialised. Returns an empty array when no files were added.
	 */
	public Object[] toObjectArray()
	{
		Object[] objects = null;
		INdvConnection ndvConnection = NdvConnectionFactory.newInstance(getHost(), 
				getPort(),
				getEnvironment(),
				getUid(),
				getPwd(),
				getSessionParameter(),
				false,
				isSslActive(),
				isSslNoAuthent());
		ndvConnection.setFsecDbId(getFsecDbId());
		ndvConnection.setFsecFnr(getFsecFileNumber());
		INaturalServer naturalServer = NaturalServerFactory.newInstance(ndvConnection);
		List<INdvBase> nodes = new ArrayList<INdvBase>();
		// Node type decides the class: library, DDM, group, otherwise an object node built from
		// filter, type and kind.
		for (FileDesc currFileDesc : fileDescriptions)
        {
		    if(currFileDesc.getNodeType() == FileDesc.LIBRARY_NODE)
            {
                INdvLibrary node = new NdvViewLibraryNode(null,currFileDesc.getSystemFile(),currFileDesc.getLibrary(), naturalServer);
                nodes.add(node);
            }
		    else if (currFileDesc.getNodeType() == FileDesc.SYSTEMFILE_DDM_NODE) 
		    {
		        // The DDM node takes its name from typeToName using the stored type, 8 for nodes
		        // added by the list constructor.
		        INdvSystemFileDdm node = new NdvViewSystemFileDdmNode(null, 
		        												typeToName.get(currFileDesc.getType()), 
		        												currFileDesc.getSystemFile(), 
		        												naturalServer);
		        nodes.add(node);
		    }
            else if(currFileDesc.getNodeType() == FileDesc.GROUP_NODE)
			{
			    INdvGroup node = new NdvViewGroupNode(null,
			                                         currFileDesc.getSystemFile(),
			    					                 typeToName.get(currFileDesc.getType()),
                                                     currFileDesc.getLibrary(),
                                                     currFileDesc.getFilter(),
                                                     currFileDesc.getType(),
                                                     naturalServer, null);
				nodes.add(node);
			}
			else
	        {
			    INdvObject node = new NdvViewObjectNode.Builder(currFileDesc.getSystemFile(), 
																currFileDesc.getFilter(), 
																currFileDesc.getType(), 
																currFileDesc.getKind(), 
																naturalServer)
																.library(currFileDesc.getLibrary())
																.shortName(currFileDesc.getFilter())
																.build();
                nodes.add(node);
	        }  
		}
        objects = nodes.toArray();     	   
		return objects;
	}
	
	/**
	 * DataOutputStream writes straight through to the byte array, so the buffer taken before close
	 * already holds all data.
	 */
	public byte[] toBytes()
	{
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    DataOutputStream writeOut = new DataOutputStream(out);
	    writeToStream(writeOut);
	    byte[] buffer= out.toByteArray();
	    try
        {
	        writeOut.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return buffer;
	}
	
	/**
	 * Fills this instance from bytes produced by toBytes; the bytes must follow the same field
	 * order.
	 */
	public void fromBytes(byte[] buffer)
	{
	    ByteArrayInputStream in = new ByteArrayInputStream(buffer);
	    DataInputStream readIn = new DataInputStream(in);
	    readFromStream(readIn);
	    try
        {
            readIn.close();
        }
        catch (IOException e)
        {
           e.printStackTrace();
        }
	}

	public int getFsecDbId() {
		return fsecDbId;
	}

	public void setFsecDbId(int fsecDbId) {
		this.fsecDbId = fsecDbId;
	}

	public int getFsecFileNumber() {
		return fsecFileNumber;
	}

	public void setFsecFileNumber(int fsecFileNumber) {
		this.fsecFileNumber = fsecFileNumber;
	}
	
}
