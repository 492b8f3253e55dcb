package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.server.external.ISysProd;
import com.zallador.naturalone.natural.common.server.external.ISysProdProduct;
import com.zallador.naturalone.natural.common.server.external.Natr0007;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class SysProd implements ISysProd
{
  protected static final String OPT_HAS_C_OR_ASSEMBLER_CODE = "001";
  protected static final String OPT_HAS_INPL_CODE = "002";
  protected static final String OPT_HAS_C_OR_ASSEMBLER_CODE_AND_INPL = "003";
  protected static final String OPT_HAS_C_OR_ASSEMBLER_CODE_AND_UPDATE_LEVEL = "005";
  
  private static final int SYSPROD_UTILITY_CALL = 11;
  private static final String NDV_VERSION_2 = "2";
  

  private List<SysProdProduct> productList = new ArrayList<SysProdProduct>();
  private int prodNumHotfix;
  private String prodHotFixes;
  private boolean readSYSPRODDataExecuted; 
  
  private int debugLevel = 0;      // 0: run silently, >9000: write state
    
  private int numPRODs = -1;

  private String thisClass = "SysProd: ";

  private String machineClass;
  private String serverNdvVersion = "";
  
  private UtilityProtocol upi;


  public SysProd() {
    debugLevel=0;
    readSYSPRODDataExecuted = false;
  }

  public SysProd(int pdebugLevel)  {
    debugLevel=pdebugLevel;
    readSYSPRODDataExecuted = false;
  }
  
  protected boolean isReadSYSPRODDataExecuted() {
    return readSYSPRODDataExecuted;
  }

  protected UtilityProtocol getUtilityProtocol() {
    return this.upi;
  }


  /**
   * Reads the SYSPROD data from the server and updates the data structure.
   * @return return code, 0 = ok, otherwise the return code of the failed step
   */
  @Override
  public int readSYSPRODData(IPalTransactions palTransactions) {
    productList.clear();
    // This must run before readData, because handleProductEntry and the nucleus-version loop check
    // isServerNDVVersion, which reads serverNdvVersion. getProductVersion also replaces upi, so
    // the next line rebuilds it with the same transactions.
    serverNdvVersion = getProductVersion("NDV", palTransactions);
    upi = new UtilityProtocol(palTransactions);
    upi.setDebugLevel(debugLevel);
    if(debugLevel>9000) 
      System.out.println(thisClass+"Start of readSYSPRODData");

    // Each step runs only if the previous one returned 0. Mainframes read subcomponents and
    // history, and all other machine classes read hotfixes. The flag is set only when every step
    // succeeds.
    int returncode = loadMachineClass();

    if (returncode==0)  {
      returncode = readData();
    }

    if (returncode==0)  {
      // machineClass is the trimmed *MACHINE-CLASS value set by loadMachineClass. It is non-null
      // whenever that call returned 0.
      if (machineClass.equals("MAINFRAME")) {
         returncode = readSubcomponents();
         if (returncode==0)  {
           returncode = readHistoryRecs();
         }
      }
      else  {
         returncode = readHotfixRecs();
      }
    }
    if (returncode==0) readSYSPRODDataExecuted = true;

    if(debugLevel>9000) 
      System.out.println(thisClass+"End of readSYSPRODData, RC = "+returncode);

    return returncode;
  }
  
  /**
   * Loads the machine class (*MACHINE-CLASS) of the server.
   * @return error number of the system variable request
   */
  private int loadMachineClass()
  {
    Natr0003 natr0003 = new Natr0003();
    machineClass = natr0003.getSysvar("*MACHINE-CLASS", upi).trim();
    return natr0003.getErrorNr();
  }


  /**
   * Creates a list of products for the subcomponents of the product with the given index.
   * @param productIndex index of the product on all included products
   * @return list with products or an empty list if not found (readSYSPRODData was not called or connection error)
   */
  @Override
  public List<ISysProdProduct> getAllSubComponents(int productIndex) {
    List<ISysProdProduct> subCompProducts;
    if (!isReadSYSPRODDataExecuted())
      return Collections.emptyList();

    ISysProdProduct product;
    product = getProductByIndex(productIndex);
    if (product==null) 
    {
      if(debugLevel>9000) System.out.println(thisClass+"Product with index "+productIndex+" not found!");
      return Collections.emptyList();
    }
    
    List<String> subComps = product.getSubComponentList();
    subCompProducts = subComps.stream()
      .map(subcomp->getProductForSubComponentEntry(subcomp))
      .collect(Collectors.toList());
    return subCompProducts;
  }
  
  /**
   * Creates a list of products for the history records of the product with the given index.
   * @param productIndex index of the product on all included products
   * @return list with products or an empty list if not found (readSYSPRODData was not called or connection error)
   */
  @Override
  public List<ISysProdProduct> getAllHistoryRecords(int productIndex) {
    List<ISysProdProduct> histrecProducts;
    if (!isReadSYSPRODDataExecuted())
      return Collections.emptyList();

    ISysProdProduct product;
    product = getProductByIndex(productIndex);
    if (product==null) 
    {
      if(debugLevel>9000) System.out.println(thisClass+"Product with index "+productIndex+" not found!");
      return Collections.emptyList();
    }
    
    List<String> histRecords = product.getHistoryRecordsList();
    histrecProducts = histRecords.stream()
      .map(subcomp->getProductForHistoryEntry(subcomp, product.getLongName(), product.getName()))
      .collect(Collectors.toList());
    return histrecProducts;
  }

  /**
   * @return Number of hotfixes on the server or -1 if readSYSPRODData was not called or connection to the server failed.
   */
  @Override
  public int getNumberHotfixes() {
    if (isReadSYSPRODDataExecuted())
      return prodNumHotfix;
    else
      return -1;
  }

  /**
   * Returns a hotfix name (13 characters).
   * @param pIndexHF Index of the hotfix
   * @return Hotfix name or "" (not exist or connection error)
   */
  @Override
  public String getHotfixName(int pIndexHF) {
    String hf="";
    if (isReadSYSPRODDataExecuted())
      if (pIndexHF < prodNumHotfix) {
        // Hotfix names are packed as 13-character slots, so index 2 covers characters 26 to 39.
        // The index is expected to be 0 or greater. When the count is 0, prodHotFixes is never
        // read.
        int startIndex = pIndexHF*13;
        hf = prodHotFixes.substring(startIndex, startIndex+13);
      }
    return hf;
  }

  /**
   * Returns the version of a requested product, e.g. "2.3.2".
   * @param productCode product code (three characters, e.g. NAT, NDV)
   * @param palTransactions communication
   * @return version string or "0.0.0" if not found
   */
  @Override
  public String getProductVersion(String productCode, IPalTransactions palTransactions)
  {
	String version;
    Natr0007 natr0007 = new Natr0007();
    upi = new UtilityProtocol(palTransactions);
    upi.setDebugLevel(debugLevel);
    
    // Pads the code with blanks to three characters, so "NT" becomes "NT ". Longer codes are
    // passed unchanged.
    if (productCode.length()<3)
    {
    	do {
    		productCode = productCode+" ";
    	} while(productCode.length()<3);
    }

    version = natr0007.getSingleProductVersion(productCode, upi);
    // The reply is either an "Error " text or at least nine digits in three groups of three. For
    // example, "002003002" becomes "2.3.2" after leading zeros are removed.
    if (version.substring(0, 6).equals("Error "))
      return "0.0.0";
    else
      return (removeL0(version.substring(0, 3)) + "." + removeL0(version.substring(3, 6)) + "." + removeL0(version.substring(6, 9)));
  }

  /**
   * @return machine class of the server (e.g. "MAINFRAME") or null if not yet read
   */
  @Override
  public String getMachineClass() {
    return machineClass;
  }

  /**
   * @return debuglevel
   */
  @Override
  public int getDebugLevel()  {
    return debugLevel;
  }
  
  /**
   * Get the Natural error code of the last utility call.
   * @return Natural errorcode
   */
  @Override
  public int getNatError()  {
    // upi is only set by getProductVersion or readSYSPRODData, so one of them must have run before
    // this is called.
    return upi.getnatError();
  }

  /**
   * Get the error text for the last error (connected to getNatError()).
   * @return short error text
   */
  @Override  
  public String getNatShortErrorText() {
    return upi.getnatShortErrorText();
  }
  
  /**
   * Reads the list of installed products on the server.
   * @return return code, 0 = ok, otherwise the return code of the failed utility call
   */
  protected int readData()  {
     // numPRODs starts at -1 so the first non-empty entry gets index 0. It keeps counting across
     // repeated calls, which keeps indexes unique over all replies.
     numPRODs = -1;
     
     // The first request asks from the start. Each later request sends back the 9 reply characters
     // at positions 20 to 28 unchanged, to continue the listing.
     String cmpalutl_data = "1=NAT0000";
     short utilityId= SYSPROD_UTILITY_CALL;
     
     boolean ready;
     int returncode;
     int j;
     int prodNr = -1;
     String str_response;
     
    if(debugLevel>9000) 
      System.out.println(thisClass+"Start of readData (returns list of installed products on server)");

     do {
        getUtilityProtocol().initUtilityBuffer();

        getUtilityProtocol().fillUtilityBufferHeader("1", "D1", "", "0");
        getUtilityProtocol().fillUtilityBufferData(cmpalutl_data); 

        returncode= getUtilityProtocol().utilityCall(utilityId);
        if (returncode!=0) {
          if(debugLevel>9000) System.out.println("Error "+returncode+" from Utility Call.");
          return returncode;
        }
        
        // reply data, used as request data of a subsequent call
        cmpalutl_data= getUtilityProtocol().getUtilityBufferStr().substring(20,29);
        str_response=cmpalutl_data.substring(5,9); 

        // "0004": no further call needed
        ready = (str_response.equals("0004") || str_response.equals("   4"));
      
      j = 0;
      // 15 product entries of 172 bytes each
      for (int i = 29; i < 2609; i = i + 172) {
        String productEntry = getUtilityProtocol().getUtilityBufferStr().substring(i, i + 172);
        SysProdProduct newProduct = handleProductEntry(j, productEntry);
        if (newProduct != null)
          productList.add(newProduct);
        
        j++;
      } // for

      // if server version is not 2, then read the Nucleus Version numbers
      if (!isServerNDVVersion(NDV_VERSION_2)) {
        // There are 15 nucleus version fields of 15 bytes each, from 3762 to 3987. prodNr is not
        // reset between replies, so the slots of a second reply map to product indexes 15 to 29.
        for (int i = 3762; i<3987; i+=15) {
          prodNr++;
          ISysProdProduct product = getProductByIndex(prodNr);
          if (product != null)  {
            // Only products whose option marks C or Assembler code take a nucleus version from
            // this area.
            if (hasCOrAssemblerCode(product.getOptionCode())) {
              String tempstr = getUtilityProtocol().getUtilityBufferStr().substring(i,i+15);
              ((SysProdProduct) product).setNucleusVersion(tempstr.trim());
            }
            if(debugLevel>9000) System.out.println((prodNr + 1) + " NucVers: " + product.getNucleusVersion());
          }
        }
      }
      
     } while(!ready); 

    if(debugLevel>9000) System.out.println(thisClass+"End of readData, found "+(numPRODs+1)+" products");

    return returncode;   // return code of the last utilityCall
  }

  /**
   * Gets the product with the requested index on the complete product list.
   * @param index index of the product on all products
   * @return Selected Product or null if not found
   */
  protected ISysProdProduct getProductByIndex (int index)  {
    
    for (SysProdProduct product : productList) {
      // Matches the index assigned at creation, not the list position. Subcomponent and history
      // products are not in productList.
      if (product.getUtilityProtocolIndex() == index)
        return product;
    }
    return null;
   }

  private boolean hasCOrAssemblerCode(String option) {
    if (OPT_HAS_C_OR_ASSEMBLER_CODE.equals(option)) {
      return true;
    }
    if (OPT_HAS_C_OR_ASSEMBLER_CODE_AND_INPL.equals(option)) {
      return true;
    }
    if (OPT_HAS_C_OR_ASSEMBLER_CODE_AND_UPDATE_LEVEL.equals(option)) {
      return true;
    }
    return false;
  }
  
  private boolean hasInplCode(String option) {
    if (OPT_HAS_INPL_CODE.equals(option)) {
      return true;
    }
    if (OPT_HAS_C_OR_ASSEMBLER_CODE_AND_INPL.equals(option)) {
      return true;
    }
    return false;
  }
  
  private boolean isServerNDVVersion(String version) {
    // Non-mainframe servers are never treated as NDV version 2, whatever serverNdvVersion holds.
    if (!getMachineClass().equals("MAINFRAME"))
      return false;
    return serverNdvVersion.startsWith(version);
  }
  

  private SysProdProduct handleProductEntry(int cnt, String productEntry) {
    String productCode = productEntry.substring(77, 80);
    // Blank slots return null and do not use up a product index. The slot number cnt still
    // advances in the caller.
    if (productCode.trim().isEmpty())
      return null;   // empty entry
    numPRODs++;
    SysProdProduct product = new SysProdProduct(numPRODs);
    product.setCode(productCode);
    product.setName(productEntry.substring(80, 107).trim());
    product.setExtent(removeL0(productEntry.substring(108, 113)));
    String optsstr = productEntry.substring(145, 148);
    product.setOptionCode(optsstr);
    // Version, level, INPL and user fields are read only for INPL products, or for any product on
    // an NDV version 2 mainframe.
    if (hasInplCode(optsstr) || isServerNDVVersion(NDV_VERSION_2))  {   // Product has an INPL code or server is NDV version 2
      product.setMajorVersion(removeL0(productEntry.substring(113, 116)));
      
      product.setReleaseNumber(removeL0(productEntry.substring(116, 119)));
      String version = productEntry.substring(119, 124).trim();
      // no version text: build it from major version and release
      if (version.length() < 1) 
        version = product.getMajorVersion() + "." + product.getReleaseNumber();
      String smLevel = removeL0(productEntry.substring(124, 127));
      // On an NDV version 2 mainframe, products with option "001" store m.r.SM as their nucleus
      // version instead of their version, and they get no INPL date or time.
      if (isServerNDVVersion(NDV_VERSION_2)) {
        if (optsstr.equals(OPT_HAS_C_OR_ASSEMBLER_CODE))
          product.setNucleusVersion(version + "." + smLevel);  // Nucleus m.r.SM  
        else
          product.setVersion(version + "." + smLevel); // m.r.SM  
      } else {
        product.setVersion(version + "." + smLevel); // m.r.SM  
      }
      product.setSmLevel(smLevel);
      product.setUpdateLevel(removeL0(productEntry.substring(127, 130)));
      if (!isServerNDVVersion(NDV_VERSION_2) || !optsstr.equals(OPT_HAS_C_OR_ASSEMBLER_CODE)) {
        product.setInplDate(createDate(productEntry.substring(130, 138).trim()));
        product.setInplTime(createTime(productEntry.substring(138, 145).trim()));
      }
      // User
      product.setUser(productEntry.substring(148, 156).trim());
      // Remark
      product.setRemark(productEntry.substring(156, 172).trim());
    }
    
    // The additional block is picked by slot position, not by product count. Slot cnt=2 reads
    // bytes 2755 to 2828.
    int j = 2609 + (cnt+1)*73 - 73;     // each additional data entry has 73 bytes
    String productEntry2 = getUtilityProtocol().getUtilityBufferStr().substring(j, j + 73);
    // Long Name
    product.setLongName(productEntry2.substring(0, 50).trim());
    
    if (hasInplCode(optsstr))  {
      // INPL creation date
      product.setInplCreationDate(createDate(productEntry2.substring(50, 58).trim()));
    }
    
    if (hasCOrAssemblerCode(optsstr))  {
      // nucleus date
      product.setNucleusDate(createDate(productEntry2.substring(58, 66).trim()));
      // nucleus time
      product.setNucleusTime(createTime(productEntry2.substring(66, 73).trim()));
    }

    if(debugLevel>9000) System.out.println(product.toString());
    return product;
    
  }

  /**
   * Reads the subcomponents of the products NAT and NCF.
   * @return return code, 0 = ok, otherwise the return code of the failed utility call
   */
  private int readSubcomponents() {
    int returncode = 0;
    
    if(debugLevel>9000) System.out.println(thisClass+"Start of readSubcomponents");

    for (SysProdProduct product : productList) {
      // Only NAT and NCF have subcomponents requested. The loop stops at the first failed call.
      if ("NAT".equals(product.getCode()) || "NCF".equals(product.getCode())) {
        returncode = getSubcomponentsforProduct(product);
      } // if
      if (returncode != 0) break;
    } // for
    if(debugLevel>9000) System.out.println(thisClass+"End of readSubcomponents, RC = "+returncode);

    return returncode;
  }

  /**
   * Gets the Subcomponents for the product
   * @param product
   * @return 0 or the returncode of the failed UtilityCall
   */
  protected int getSubcomponentsforProduct (SysProdProduct product) {

    short utilityId;
    String cmpalutl_data;
    int returncode;
    boolean ready;
    List<String> subComponentsList = new ArrayList<>();
    
    utilityId= SYSPROD_UTILITY_CALL;
    // "0S" + product code + "0000" (response)
    cmpalutl_data = "0S"+product.getCode()+"0000";
    if(debugLevel>9000) System.out.println(thisClass+"Start of getSubcomponents for Product "+product.getCode());

    do {
      getUtilityProtocol().initUtilityBuffer();
      getUtilityProtocol().fillUtilityBufferHeader("1", "S1", "", "0");
      getUtilityProtocol().fillUtilityBufferData(cmpalutl_data); 
  
      returncode= getUtilityProtocol().utilityCall(utilityId);
      if (returncode!=0) {
        if(debugLevel>0) System.out.println("Error "+returncode+" from Utility Call.");
        return returncode;
      }
      // get replydata
      cmpalutl_data= getUtilityProtocol().getUtilityBufferStr().substring(20,29);
      String str_response=cmpalutl_data.substring(5,9); 
      ready = (str_response.equals("0004") || str_response.equals("   4"));   // no further call needed
      
      // Unlike handleProductEntry, j advances only for non-empty entries, so the additional blocks
      // are taken in order. Each stored string is 172+73=245 characters, which matches the offsets
      // in getProductValuesFromString.
      int j = 2609; // start of additional info
      for (int i = 29; i < 2609; i= i + 172){
        // header = 29 bytes, data= 2580 (15 entries*172 Bytes)
        String productEntry = getUtilityProtocol().getUtilityBufferStr().substring(i, i + 172);
        String productCode = productEntry.substring(77, 80);
        if (!productCode.trim().isEmpty()) { 
          productEntry = productEntry + getUtilityProtocol().getUtilityBufferStr().substring(j, j + 73);
          j = j + 73;
          subComponentsList.add(productEntry);
          if(debugLevel>9000) System.out.println(productCode+":"+productEntry);
        }
      } 

    } while (!ready); 

    // An empty result leaves the product's existing list unchanged.
    if(!subComponentsList.isEmpty())  {
      product.setSubComponentList(subComponentsList);
    }
    if(debugLevel>9000) System.out.println(thisClass+"End of getSubcomponentsforProduct "+product.getCode()+", found "+subComponentsList.size()+" subcomponents");
    return 0;
  }
  
  /**
   * Reads the history records for all products
   * @return always 0
   */
  private int readHistoryRecs() {
    int returncode = 0;
    for (SysProdProduct product : productList) {
        // Return codes are ignored here, so a failed call leaves that product without history and
        // the remaining products are still read.
        getHistoryforProduct(product);
    } // for
    return returncode;
  }

  /**
   * Gets the History for the product
   * @param product
   * @return returncode of UtilityCall
   */
  
  protected int getHistoryforProduct(SysProdProduct product) {

    short utilityId;
    String cmpalutl_data;
    int returncode;
    boolean ready;
    List<String> historyList = new ArrayList<>();
    char[] blanks3675 = new char[3675];
    String searchProduct, searchExtendSign, searchExtend, searchResponse, searchOption;
    
    utilityId= SYSPROD_UTILITY_CALL;
    if(debugLevel>9000) System.out.println(thisClass+"Start of getHistory for product " + product.getCode());

    Arrays.fill(blanks3675, ' ');
    
    searchOption = "H";
    searchProduct = product.getCode();
    // History for product NSN is requested under code NSP.
    if (searchProduct.equals("NSN"))
      searchProduct = "NSP";
    searchResponse = "0000";
    searchExtendSign = "-";
    searchExtend = "00001";
    
    do {
      // If the reply is not "H2", ready stays true and the loop ends with whatever records were
      // collected so far.
      ready = true;

      getUtilityProtocol().initUtilityBuffer();
      getUtilityProtocol().fillUtilityBufferHeader("1", "H1", "", "0"); 
      // The request is 9 + 3675 + 1 + 5 = 3690 characters. The first call sends "-00001", and each
      // later call sends "+" with the 5 characters returned at 3705 to 3709.
      cmpalutl_data = "0" + searchOption + searchProduct + searchResponse + String.valueOf(blanks3675) + searchExtendSign + searchExtend;
      getUtilityProtocol().fillUtilityBufferData(cmpalutl_data); 
  
      // 1. call to UtilityProtocol  and get reply
      returncode= getUtilityProtocol().utilityCall(utilityId);
      if (returncode!=0) {
        if(debugLevel>0) System.out.println("Error "+returncode+" from Utility Call.");
        return returncode;
      }

      // 2. get and check  replydata
      if (getUtilityProtocol().getUtilityBufferStr().substring(2,4).equals("H2")) {
        searchExtendSign = "+";
        searchOption = getUtilityProtocol().getUtilityBufferStr().substring(21,22);
        searchProduct = getUtilityProtocol().getUtilityBufferStr().substring(22,25);
        searchResponse = getUtilityProtocol().getUtilityBufferStr().substring(25,29);
        searchExtend = getUtilityProtocol().getUtilityBufferStr().substring(3705,3710);
        ready = (searchResponse.equals("0004") || searchResponse.equals("   4"));   // no further call needed
        int hind1 = 29;
        int hind2 = 2609;
        for(int i=1;i<=15;i++) {
          String historyEntry = getUtilityProtocol().getUtilityBufferStr().substring(hind1, hind1 + 172);
          // Entries are packed, so the first blank product code ends this reply.
          if (historyEntry.substring(77, 80).equals("   ")) 
            break;
          historyEntry = historyEntry + getUtilityProtocol().getUtilityBufferStr().substring(hind2, hind2 + 73);
          historyList.add(historyEntry);
          hind1 = hind1 + 172;
          hind2 = hind2 + 73;
        }
      }
    } while (!ready); 

    if(!historyList.isEmpty())  {
      product.setHistoryRecordsList(historyList);
    }

    if(debugLevel>9000) {
      String productName = product.getLongName().isEmpty() ? product.getName() : product.getLongName();
      System.out.println(thisClass+"End of getHistoryfor " + productName + "Product, found "+historyList.size()+" Hist records");
    }
    return returncode;  // return code of the last utilityCall
  }

  /**
   * Reads all Hotfixes on the server.
   * @return return code, 0 = ok, otherwise the return code of the failed utility call
   */
  private int readHotfixRecs()  {
    int returncode;
    short utilityId;

    utilityId = SYSPROD_UTILITY_CALL;

    if(debugLevel>9000) System.out.println(thisClass+"Start of readHotfixRecs");
    
    prodNumHotfix=0;
    prodHotFixes=null;
    
    upi.initUtilityBuffer();
    // The hotfix request sends a header only, with no data.
    upi.fillUtilityBufferHeader("1", "HF", "", "0"); 

    // 1. call to UtilityProtocol
    returncode= upi.utilityCall(utilityId);
    if (returncode!=0) {
      if (debugLevel>0) System.out.println("Error "+returncode+" from Utility Call.");
      return returncode;
    }
    
    // 2. Query the Reply-Buffer
    if (upi.getUtilityBufferStr().substring(2,4).equals("HG")) {  // all ok
      // The count is a 5-character field at 20 to 24. A blank count leaves prodNumHotfix at 0 and
      // prodHotFixes null.
      if (!upi.getUtilityBufferStr().substring(20,25).equals("     ")) {   // numHF
        prodNumHotfix=Integer.parseInt(upi.getUtilityBufferStr().substring(20,25).trim());
        // There are 13 characters per name after the count. For example, 3 hotfixes occupy
        // characters 25 to 63.
        int endIndex = prodNumHotfix*13+25;
        prodHotFixes=upi.getUtilityBufferStr().substring(25,endIndex);
      }
    }
    else
      if(debugLevel>9000) System.out.println("No Hotfix data available");
    
    if(debugLevel>9000) System.out.println(thisClass+"End of readHotfixRecs, found "+prodNumHotfix+" hotfix records");

    return returncode;    
  } // private int readHotfixRecs()
  
  // ====================
  // Fills the product values from a subcomponent or history entry.
  // ====================
  private void getProductValuesFromString(String subEntry, SysProdProduct product) {
      // This expects the 245-character form: a 172-byte entry followed by its 73-byte additional
      // block.
      product.setCode(subEntry.substring(77, 80));
      product.setName(subEntry.substring(80, 107).trim());
      
      product.setExtent(removeL0(subEntry.substring(108, 113)));
      product.setMajorVersion(removeL0(subEntry.substring(113, 116)));
      product.setReleaseNumber(removeL0(subEntry.substring(116, 119)));
      String version = subEntry.substring(119, 124).trim();
      if (version.length() < 1) {  // no version
    	  version = removeL0(subEntry.substring(113, 116)) + "." + removeL0(subEntry.substring(116, 119));
      }
      // Builds m.r.SM, for example version "2.3" with SM "002" gives "2.3.2".
      version = version + "." + removeL0(subEntry.substring(124, 127).trim());
      product.setVersion(version); // m.r.SM
      
      product.setSmLevel(removeL0(subEntry.substring(124, 127)));
      product.setUpdateLevel(removeL0(subEntry.substring(127, 130)));
      product.setInplDate(createDate(subEntry.substring(130, 138).trim()));
      product.setInplTime(createTime(subEntry.substring(138, 145).trim()));
      // User
      product.setUser(subEntry.substring(148, 156).trim());
      // Remark
      product.setRemark(subEntry.substring(156, 172).trim());      
      // Long Name
      product.setLongName(subEntry.substring(172, 222).trim());
      // INPL creation date
      product.setInplCreationDate(createDate(subEntry.substring(222, 230).trim()));
      // nucleus date
      product.setNucleusDate(createDate(subEntry.substring(230, 238).trim()));
      // nucleus time
      product.setNucleusTime(createTime(subEntry.substring(238, 245).trim()));

   }
  
  // ====================
  // Creates a product out of a subcomponent entry.
  // ====================
  private SysProdProduct getProductForSubComponentEntry(String subComponentEntry) {
      // Index 0 is a placeholder, because these products are not looked up by index.
      SysProdProduct product = new SysProdProduct(0);
      // product subcomponent
      getProductValuesFromString(subComponentEntry, product);
      return product;
   }
   
   // ====================
   // Creates a product out of a history entry.
   // ====================
   private SysProdProduct getProductForHistoryEntry(String historyEntry, String productName, String productLongName) {
       SysProdProduct product = new SysProdProduct(0);
       getProductValuesFromString(historyEntry, product);
       // for history entries take care of missing Long name
       if (product.getLongName().isEmpty()) {
         if (!product.getName().isEmpty())
           product.setLongName(product.getName());
         else
           product.setLongName(!productLongName.isEmpty()? productLongName : productName);
       }
       return product;
    }
    
  // ====================
  // Creates date string in the form "YYYY-MM-DD" out of "yyyymmdd".
  // ====================
  private String createDate( String dStr) {
    // An all-zero date becomes empty. Input shorter than 8 characters is returned as is.
    if (dStr.equals("00000000") )
      return ("");
    else {
      if (dStr.length()<8) return dStr;
      return ( dStr.substring(0, 4) + "-" + 
               dStr.substring(4, 6) + "-" + 
               dStr.substring(6,8) );
    }
  }

  // ====================
  // Creates a time string in the form "HH:MM:SS" out of "hhmmss".
  // ====================
  private String createTime( String tStr) {
    // An all-zero 7-character field becomes empty. Otherwise only the first six characters are
    // used, so "1234560" gives "12:34:56".
    if (tStr.equals("0000000"))
      return ("");
    else {
      if (tStr.length()<6) return tStr;
      return ( tStr.substring(0, 2) + ":" +
               tStr.substring(2, 4) + ":" +
               tStr.substring(4, 6));
    }
  }
  
  // ====================
  // Removes leading zeros from a string, returns "0" if it contains a non-digit
  // ====================
  private String removeL0( String dStr)  {
    String tempStr;
    tempStr=dStr.trim();
    // Any non-digit, including an inner blank, turns the whole value into "0".
    for (int i=0;i<tempStr.length();i++)  
      if (!Character.isDigit(tempStr.charAt(i))) return "0";
    
     
    // remove the leading zeros
    while ((tempStr.length()>1) && (tempStr.substring(0,1).equals("0")))
      tempStr=tempStr.substring(1,tempStr.length());

    return tempStr;
  }

  @Override
  public List<ISysProdProduct> getSYSPRODProducts() {
    if (!isReadSYSPRODDataExecuted())
    {
      if(debugLevel>9000) System.out.println("readSYSPRODData was not called.");
      return Collections.emptyList();
    }

    // The result is a new list, so callers cannot change productList through it.
    return productList.stream()
        .map(prod -> (ISysProdProduct) prod)
        .collect(Collectors.toList());   
  }
  
}
