package com.zallador.naturalone.natural.natdoc;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.tools.CxValidations;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Provides methods to read and write files and resources, and to extract 
 * information as HTML file descriptions from source files.
 */
public class NATdocResourceManager
{
   /**
    * The file separator of the current platform.
    */
   private static final String fileSeparator
      = System.getProperty("file.separator");


   /**
    * The content between the body tags of a HTML document is returned.
    *
    * @param    filename
    *           the file name of the HTML document
    * @return
    *           the body content, or an empty string if it cannot be read
    * @throws   IOException 
    */
   public String readHTMLDocumentation(String filename) throws IOException
   {
      byte[]                 filecontents;

      try (InputStream input = new FileInputStream(filename))
      {
         // The buffer is sized from available(), and the content comes from a single read call.
         int filesize     = input.available();
               filecontents = new byte[filesize];
                  
         input.read(filecontents, 0, filesize);
      }
      catch (Exception e)
      {
         // Any failure to open or read the file gives an empty string instead of an exception.
         return "";
      }

      // The lower-case copy is used only to find positions. The returned substring is cut from the
      // original text, so its case is kept.
      String htmlDoc      = new String(filecontents),
             htmlLowerDoc = htmlDoc.toLowerCase();

      // The match ignores case and needs only the prefix, so "<BODY class=x>" is found.
      int startBody = htmlLowerDoc.indexOf("<body");
      if (startBody == -1) 
      {
         return "";
      }

      // This is the index just after the '>' that ends the body start tag. If there is no '>',
      // indexOf gives -1 and this becomes 0. Any real match is at least 6, because "<body" is 5
      // characters long.
      startBody = htmlLowerDoc.indexOf('>', startBody) + 1;
      if (startBody < 5) 
      {
         return "";
      }
      
      int endBody = htmlLowerDoc.indexOf("</body", startBody);
      if (endBody == -1) 
      {
         return "";
      }

      // For "<body class=x>Hi</body>" this returns "Hi", untrimmed.
      return htmlDoc.substring(startBody, endBody);
   }


   /**
    * The project name held in the name tag of the given file is returned.
    *
    * @param    filename
    *           the file name of the configuration file
    * @return
    *           the project name, or an empty string if it cannot be read
    * @throws   IOException 
    */
   public String readProjectName(String filename) throws IOException
   {
      byte[]                 filecontents;

      try (InputStream input = new FileInputStream(filename))
      {
         int filesize     = input.available();
               filecontents = new byte[filesize];
                  
         input.read(filecontents, 0, filesize);
      }
      catch (Exception e)
      {
         return "";
      }
      
      String htmlDoc      = new String(filecontents),
             htmlLowerDoc = htmlDoc.toLowerCase();

      // The same scheme as readHTMLDocumentation is used. The first tag starting with "<name", in
      // any case, is taken.
      int startBody = htmlLowerDoc.indexOf("<name");
      if (startBody == -1) 
      {
         return "";
      }

      startBody = htmlLowerDoc.indexOf('>', startBody) + 1;
      if (startBody < 5) 
      {
         return "";
      }
      
      int endBody = htmlLowerDoc.indexOf("</name", startBody);
      if (endBody == -1) 
      {
         return "";
      }

      // Returns the raw text between the tags, without trimming.
      return htmlDoc.substring(startBody, endBody);
   }


   /**
    * A beginning comments inside a Natural source is read, commentaries and 
    * specific markings (e.g. for dialog files) are removed and returned. 
    * <br><br>
    * <b>Note</b>:
    * <br>
    * Object description tags are marked inside the source with a leading 
    * <code>/**</code>, followed by the optional object type information and 
    * the clear text object description. 
    *
    * @param    filename
    *           the file name of the Natural source
    * @return
    *           the extracted description
    * @throws   IOException 
    */
   public String readSourceFistSentence(String filename) throws IOException
   {
      // Throws Error if the source cannot be read.
      String[]     data     = readTextFileIntoStrings(filename);
      StringBuffer topData  = new StringBuffer();
      // Only the text after the last dot counts as the extension. A name whose only dot is its
      // first character gets no object type.
      int          lastDot  = filename.lastIndexOf('.');
      ENaturalObjectType naturalObjectType = null;

      if (lastDot > 0) 
      {
         String fileExt = filename.substring(lastDot + 1);
         naturalObjectType = ENaturalObjectType.getTypeByFileExtension(fileExt);
      }

      for (int i = 0; i < data.length; i++) 
      {
         // remove leading dialog stuff:
         if (data[i].startsWith("/**") && naturalObjectType != null) 
         {
            if (naturalObjectType.isDlgType()) 
            {
               if (data[i].startsWith("/**")) 
               {
                  data[i] = data[i].substring(3).trim();
               }
            }
            else if (naturalObjectType == ENaturalObjectType.CLASS) 
            {
               if (data[i].startsWith("/**[C")) 
               {
                  int ii = data[i].indexOf(']') + 1;
                  if (ii > 5) 
                  {
                     data[i] = data[i].substring(ii).trim();
                  }
               }
               else 
               {
                  data[i] = data[i].replace("/**", "/*");
               }
            }
         }
         if (data[i].trim().startsWith("/**")) 
         {
            // Collected lines are appended with no separator between them.
            topData.append(data[i].substring(3));
         }

         if (i > 5) 
         {
            if (data[i].trim().length() > 0 
                && !data[i].trim().startsWith("/*") 
                && !data[i].trim().startsWith("*")) 
            {
               break;
            }
         }
      }

      if (topData.length() == 0) 
      {
         // "&nbsp;" is returned so that an HTML cell is never empty.
         return "&nbsp;";
      }

      String  fistSentence = topData.toString();
      int     startSentence = fistSentence.indexOf('.');

      if (startSentence == -1) 
      {
         return "&nbsp;";
      }

      // The text is cut at the first dot, which is kept: "Reads data. More." gives "Reads data.".
      return fistSentence.substring(0, startSentence + 1);
   }


   /**
    * Reads a file or a resources into a string with line breaks (<code>CR LF</code>) 
    * at the end of each line.
    *
    * @param fileName
    *           name of file to read
    *
    * @return
    *           an content from the given file in a string
    */
   public String readIntoStringWithLinebreak(String fileName)
   {
      // Names with this prefix are read through the class loader; all others are read from the
      // file system.
      if (fileName.startsWith("bundleresource://")) 
      {
         return readResourceIntoStringWithLinebreak(fileName);
      }

      return readFileIntoStringWithLinebreak(fileName);
   }


   /**
    * Reads the content of a file into a string with line breaks (<code>CR LF</code>) 
    * at the end of each line.
    *
    * @param fileName
    *           name of file to read
    *
    * @return
    *           an content from the given file in a string
    * 
    * @throws   Error
    *           if the file cannot be read
    */
   public String readFileIntoStringWithLinebreak(String fileName) throws Error
   {
      // Separators are normalized before the path is validated and opened.
      fileName = convertFileSeparators(fileName);
      StringBuffer sb  = new StringBuffer();

      try (InputStream         fis 
              = new FileInputStream(CxValidations.getValidatedFilePath(fileName));
          InputStreamReader    isr 
              = new InputStreamReader(fis, StandardCharsets.UTF_8);
           BufferedReader      br 
              = new BufferedReader(isr);) 
      {
         String line;

         // readLine drops the LF, CR or CRLF of each line, so the result always uses CRLF, also
         // after the last line. An empty file gives "".
         while ((line = br.readLine()) != null) 
         {
            sb.append(line);
            sb.append('\r');
            sb.append('\n');
         }

         br.close();
         isr.close();
         fis.close();

         return sb.toString();
      }
      catch (Exception exc) 
      {
         // The cause is not chained. Only its stack trace is copied into the Error.
         Error error = new Error("Could not read file " + fileName);
         error.setStackTrace(exc.getStackTrace());
         throw error;
      }
   }


   /**
    * Reads the content of a plugin resource into a string with line breaks 
    * (<code>CR LF</code>) at the end of each line.
    *
    * @param    fileName
    *           name of file to read
    *
    * @return
    *           an content from the given file in a string
    * 
    * @throws   Error
    *           if the resource cannot be read
    */
   public String readResourceIntoStringWithLinebreak(String fileName) throws Error
   {
      ClassLoader cl = this.getClass().getClassLoader();
      // A known template resource is located so that the bundle URL prefix can be derived. If it
      // is absent, getResource returns null and the next line throws before the try.
      URL         tPath = cl.getResource("/NATdoc/DOCtemplate/natdoc-index.html");
      String      templPath = tPath.toExternalForm().replace("/NATdoc/DOCtemplate/natdoc-index.html", "");

      // Removing the prefix turns "<prefix>/NATdoc/x.css" into "/NATdoc/x.css" for the class
      // loader.
      fileName = fileName.replace(templPath, "");
      StringBuffer s = new StringBuffer();

      // A missing resource makes getResourceAsStream return null. Building the reader then fails,
      // and that failure is reported as the Error below.
      try (InputStream  is = cl.getResourceAsStream(fileName);
           InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
           BufferedReader br = new BufferedReader(isr)) 
      {
         String line;

         while ((line = br.readLine()) != null) 
         {
            s.append(line);
            s.append('\r');
            s.append('\n');
         }

         br.close();
         isr.close();
         is.close();

         return s.toString();
      }
      catch (Exception exc) 
      {
         Error error = new Error("Could not read resource " + fileName);
         error.setStackTrace(exc.getStackTrace());
         throw error;
      }
   }


   /**
    * Reads the content of a file into an array of strings, where each text 
    * line is held in an array element.
    *
    * @param    fileName
    *           name of file to read
    *
    * @return
    *           an array of strings for the content from a given file
    * 
    * @throws   Error
    *           if the file cannot be read
    */
   public String[] readTextFileIntoStrings(String fileName)
   {
      fileName = convertFileSeparators(fileName);
      ArrayList<String> resultVector = new ArrayList<>();

      try (FileInputStream     fis 
              = new FileInputStream(CxValidations.getValidatedFilePath(fileName));
           InputStreamReader  isr 
              = new InputStreamReader(fis, StandardCharsets.UTF_8);
           BufferedReader    br 
              = new BufferedReader(isr);) 
      {
         String s;

         // Line terminators are removed. An empty file gives an empty array.
         while ((s = br.readLine()) != null) 
         {
            resultVector.add(s);
         }

         br.close();
         isr.close();
         return resultVector.toArray(new String[resultVector.size()]);
      }
      catch (Exception exc) 
      {
         Error error = new Error("Could not read file " + fileName);
         error.setStackTrace(exc.getStackTrace());
         throw error;
      }
   }


   /**
    * Writes the content from a string into a file. If the <code>content</code> 
    * is <code>null</code> or has a length of zero the method returns
    * without writing.
    *
    * @param fileName
    *           name of file to write
    * @param content
    *           content to write into the given file 
    */
   public void writeStringIntoTextFileUTF8(String fileName, String content)
   {
      // Null or empty content creates no file and leaves any existing file untouched.
      if (content == null || content.length() == 0) 
      {
         return;
      }

      fileName = convertFileSeparators(fileName);

      try 
      {
         // The text is encoded as UTF-8 without a byte order mark.
         byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
         writeFileIntoByteArray(fileName, bytes);
      }
      catch (Exception exc) 
      {
         Error error = new Error("Could not write file " + fileName);
         error.setStackTrace(exc.getStackTrace());
         throw error;
      }
   }


   /**
    * Writes an array of bytes into a text file.
    * 
    * @param    fileName 
    *           the name of the file to be written on disk
    * @param    bytes
    *           array of bytes
    *  
    */
   public static void writeFileIntoByteArray(String fileName, byte[] bytes)
   {
      // Null or empty bytes create no file. Otherwise an existing file is truncated and
      // overwritten.
      if (bytes == null || bytes.length == 0) 
      {
         return;
      }

      // No separator conversion happens here, so callers pass names that are already converted.
      try (FileOutputStream fos = new FileOutputStream(fileName))
      {
         try 
         {
            fos.write(bytes);
         }
         catch (Exception e)
         {
            // An Error is not an Exception, so the outer catch does not wrap this one again.
            Error error = new Error("Could not write byte array into file " + fileName);
            error.setStackTrace(e.getStackTrace());
            throw error;
         }
         finally
         {
            try
            {
               fos.close();
            }
            catch (Exception e)
            {
               Error error = new Error("Could not write byte array into file " + fileName);
               error.setStackTrace(e.getStackTrace());
               throw error;
            }
         }
      }
      catch (Exception e)
      {
         Error error = new Error("Could not write byte array into file " + fileName);
         error.setStackTrace(e.getStackTrace());
         throw error;
      }
   }


   /**
    * If the file separator of the current platform is not the slash 
    * (<code>/</code>) its value is replaced with the related platform file 
    * separator for the given file name.
    * 
    * @param s
    *           a file name
    * @return
    *           modified file name
    */
   private String convertFileSeparators(String s)
   {
      if (s == null)
      {
         return null;
      }

      // Backslashes are turned into slashes first, so mixed input ends up with one separator. On
      // Windows, "a/b\c" becomes "a\b\c".
      s = s.replace('\\', '/');

      if (fileSeparator.equals("/")) 
      {
         return s;
      }

      return replaceInString("/", fileSeparator, s);
   }


   /**
    * Replaces all instances of one string in another with a third.
    *
    * @param fromString
    *           the string to replace
    * @param toString
    *           the string to replace the <code>fromString</code>
    * @param inString
    *           the string used to search the <code>fromString</code>
    *
    * @return
    *           the resulting string
    */
   @SuppressWarnings("null")
   private String replaceInString
      (
      String            fromString,
      String            toString,
      String            inString
      ) 
   {
      // The only caller passes "/" as fromString, a single non-empty character.
      if (inString == null)
      {
         return null;
      }

      if (inString.length() == 0)
      {
         return inString;
      }

      if (inString.length() < fromString.length())
      {
         return inString;
      }

      StringBuffer      result = new StringBuffer();
      char[]            inChars = inString.toCharArray();
      char[]            fromChars = fromString.toCharArray();
      boolean           foundFrom;
      int               i;

      // The loop tests only positions where a full match still fits. The remaining characters are
      // copied after the loop.
      for (i = 0; i < (inChars.length - fromChars.length + 1); i++) 
      {
         foundFrom = true;

         for (int j = 0; j < fromChars.length; j++) 
         {
            if (inChars[i + j] != fromChars[j]) 
            {
               foundFrom = false;
               break;
            }
         }

         if (!foundFrom) 
         {
            result.append(inChars[i]);
         }
         else 
         {
            result.append(toString);
            // Together with the loop's increment, this moves past the whole match.
            i = i + fromString.length() - 1;
         }
      }

      // For "ab" to "X" in "cabd", the loop yields "cX" and ends at i = 3. This step then appends
      // "d".
      if (i < inChars.length) 
      {
         for (int j = i; j < inChars.length; j++) 
         {
            if (j >= 0) 
            {
               result.append(inChars[j]);
            }
         }
      }

      return result.toString();
   }

}
