/*
 * Writes zip archives from a list of files, lists entry names, extracts an archive into a
 * directory, and inflates a zlib-compressed slice of a byte array in memory. zip and unzip copy
 * data through 1 KB buffers, one entry at a time, between putNextEntry and closeEntry or between
 * getNextEntry calls.
 */
package zalrator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZIP
{
public static void main(String[] args) throws Exception
{
String[] inFiles={"ZIP.java","ZIP.class"};
zip(inFiles,"test.zip");
list("test.zip");
unzip("test.zip","unzip/");
}

public static void zip(String[] inFiles, String zipFile) throws Exception
{
byte[] buf=new byte[1024];
ZipOutputStream out=new ZipOutputStream(new FileOutputStream(zipFile));
for(int i=0;i<inFiles.length;i++)
{
FileInputStream in=new FileInputStream(inFiles[i]);
// Each entry is named by the input path exactly as passed, so folder parts of that path become
// folders inside the archive.
out.putNextEntry(new ZipEntry(inFiles[i]));
int len;
while((len=in.read(buf))>0)
out.write(buf,0,len);
out.closeEntry();
in.close();
}
out.close();
}

static String[] list(String zipFile) throws Exception
{
ArrayList<String> files=new ArrayList<String>();
ZipFile zf=new ZipFile(zipFile);
for(Enumeration entries=zf.entries();entries.hasMoreElements();)
{
ZipEntry entry=(ZipEntry)entries.nextElement();
files.add(entry.getName());
}
zf.close();
return files.toArray(new String[0]);
}

static void unzip(String zipFile, String toPath) throws Exception
{
File toDir=new File(toPath);
toDir.mkdirs();
ZipInputStream in=new ZipInputStream(new FileInputStream(zipFile));
boolean isEof=false;
// the null entry at the end stops extraction; any other exception is passed on
while(isEof==false)
{
try
{
ZipEntry entry=in.getNextEntry();
if(entry==null)
{
isEof=true;
continue;
}
String outPath=toDir.getPath()+"/"+entry.getName();
// skip entries that would land outside the target directory
if(!new File(outPath).getCanonicalPath().startsWith(toDir.getCanonicalPath()+File.separator))
continue;
// a directory entry is created as a folder, a file's parent folders are created first
if(entry.isDirectory())
{
new File(outPath).mkdirs();
continue;
}
// Creates missing parent folders, since an entry can name a nested path before any directory entry
// for it appears.
new File(outPath).getParentFile().mkdirs();
OutputStream out=new FileOutputStream(outPath);
byte[] buf=new byte[1024];
int len;
while((len=in.read(buf))>0)
out.write(buf,0,len);
out.close();
}
catch(Exception e)
{
in.close();
throw e;
}
}
in.close();
}

public static byte[] unzip(byte[] buffer,int begin,int len) throws Exception 
{
int INFLATE_BLOCK_SIZE=16*1024;
// InflaterInputStream with a default Inflater expects the zlib header, and only the len bytes from
// begin are read.
InflaterInputStream in=new InflaterInputStream(new ByteArrayInputStream(buffer,begin,len));
ByteArrayOutputStream out=new ByteArrayOutputStream();
byte[] block = new byte[INFLATE_BLOCK_SIZE];
int length;
// Reads 16 KB at a time until -1, which comes once the compressed stream ends.
while((length=in.read(block,0,block.length))!=-1)
{
out.write(block,0,length);
}
out.close();
in.close();
return out.toByteArray();
}

}
