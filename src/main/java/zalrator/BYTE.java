/*
 * Byte-array counterparts of string helpers: searching, slicing, joining and hex formatting over
 * raw buffers, plus reading and writing whole files. Every search goes through startsWith, which
 * decodes a window of bytes with the platform charset and compares it to a String, so indexOf,
 * lastIndexOf, head, tail and between all match by decoded text. Offsets are byte indexes, and a
 * pattern's char count is used as its byte count, so matches line up for single-byte text such as
 * ASCII.
 */
package zalrator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class BYTE
{
public static void main(String[] args) throws Exception
{
// With this 34-byte buffer, endsWith at index 33 checks bytes 25 to 33 and prints true. indexOf
// gives 1 and lastIndexOf gives 25. between gives jdoe, and tail gives jdoe</name></person>.
byte[] buf="<person><name>jdoe</name></person>".getBytes("UTF-8");
System.out.println(endsWith(buf,buf.length-1,"</person>"));
System.out.println(indexOf(buf,"person"));
int pIdx=lastIndexOf(buf,"</person>");
System.out.println(new String(buf,pIdx,buf.length-pIdx,"UTF-8"));
System.out.println(new String(between(buf,"<name>","</name>")));
System.out.println(new String(tail(buf,"<name>")));
}

public static byte[] file2bytes(String fileName) throws Exception
{
File f=new File(fileName);
int length=(int)f.length();
FileInputStream fin=new FileInputStream(f);
DataInputStream in=new DataInputStream(fin);
byte[] bytes=new byte[length];
in.readFully(bytes);
in.close();
return bytes;
}

public static void bytes2file(byte[] buf,String fileName) throws Exception
{
FileOutputStream file = new FileOutputStream(fileName);
file.write(buf);
file.close();
}

public static byte[] read(RandomAccessFile file,int pOffset,int pLen) throws Exception
{
byte[] buf=new byte[pLen];
file.seek(pOffset);
file.read(buf);
return buf;
}

public static boolean startsWith(byte[] buf,int offset,String pTail)
{
int tailLen=pTail.length();
// Math.min shortens the window near the end of buf so the decode stays in range; a shorter window
// can never equal pTail.
String tail=new String(buf,offset,Math.min(tailLen,buf.length-offset));
if(tail.equals(pTail))
return true;
return false;
}

// offset is the index of the last byte of the expected tail
public static boolean endsWith(byte[] buf,int offset,String pTail)
{
int tailLen=pTail.length();
String tail=new String(buf,Math.max(offset+1-tailLen,0),tailLen);
if(tail.equals(pTail))
return true;
return false;
}

public static int indexOf(byte[] buf,String pSubstr)
{
return indexOf(buf,0,pSubstr);
}

public static int indexOf(byte[] buf,int begin,String pSubstr)
{
for(int i=begin;i<buf.length;i++)
if(startsWith(buf,i,pSubstr))
return i;
return -1;
}

public static int lastIndexOf(byte[] buf,String pSubstr)
{
return lastIndexOf(buf,buf.length-1,pSubstr);
}

public static int lastIndexOf(byte[] buf,int end,String pSubstr)
{
for(int i=end;i>=0;i--)
if(startsWith(buf,i,pSubstr))
return i;
return -1;
}

public static byte[] copy(byte[] buf,int begin,int len)
{
byte[] rzBuf=new byte[len];
for(int i=0;i<len;i++)
rzBuf[i]=buf[begin+i];
return rzBuf;
}

public static byte[] concat(byte[] buf1,byte[] buf2)
{
byte[] buf=new byte[buf1.length+buf2.length];
for(int i=0;i<buf1.length;i++)
buf[i]=buf1[i];
for(int i=0;i<buf2.length;i++)
buf[buf1.length+i]=buf2[i];
return buf;
}

public static byte[] head(byte[] buf,String pSpliter)
{
int splitIdx=indexOf(buf,pSpliter);
// When the splitter is absent the input array itself is returned, not a copy.
if(splitIdx<0)
return buf;
return copy(buf,0,splitIdx);
}

public static byte[] tail(byte[] buf,String pSpliter)
{
int splitIdx=indexOf(buf,pSpliter);
if(splitIdx<0)
return new byte[0];
splitIdx+=pSpliter.length();
return copy(buf,splitIdx,buf.length-splitIdx);
}

public static byte[] between(byte[] buf,String pHead,String pTail)
{
int begin=indexOf(buf,pHead);
// The result runs from just after the first pHead to the last pTail, so the last pTail must start
// at or after the end of the first pHead. A missing marker gives null, not an empty array.
int end=lastIndexOf(buf,pTail);
if(begin>=0 && end>=0)
{
int headEnd=begin+pHead.length();
return copy(buf,headEnd,end-headEnd);
}
return null;
}

public static String byte2hex(byte b)
{ 
int x=b;
String hex="00"+Integer.toHexString(x);
// Keeps the last two hex digits: 10 gives 00a and then 0A, while -1 sign-extends to ffffffff and
// gives FF.
return hex.substring(hex.length()-2).toUpperCase();
} 

}
