/*
 * String utilities: splitting around a marker, literal replacement and macro expansion, trimming,
 * number formatting, text and byte file I/O, and key=value conversion to and from a TreeMap.
 * replace is the core: expand applies it once per macro. file2text and text2file use it to turn
 * line breaks into \n on read and \r\n on write. A null encoding means the platform default
 * charset.
 */
package zalrator;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class STR
{
public static void main(String[] args) throws Exception
{
String xml="<person name=\"jdoe\">jdoe@mail.lab.example<tel>021234567</tel><tel>0912345678</tel></person>";
System.out.println("xml = "+xml);
System.out.println("xml.length()="+xml.length());
System.out.println("xml.charAt(5)="+xml.charAt(5));
System.out.println("xml.substring(5,10)="+xml.substring(5,10));
System.out.println("xml.substring(5,10)="+xml.substring(5,10));
System.out.println("abc.equals(ABC)="+"abc".equals("ABC"));
System.out.println("abc.equalsIgnoreCase(ABC)="+"abc".equalsIgnoreCase("ABC"));
System.out.println("abc.compareTo(ABD)="+"abc".equalsIgnoreCase("ABD"));
System.out.println("abc.compareToIgnoreCase(ABD)="+"abc".compareToIgnoreCase("ABD"));
System.out.println("abcd.startsWith(ab)="+"abcd".startsWith("ab"));
System.out.println("abcd.endsWith(ab)="+"abcd".endsWith("ab"));
System.out.println("abcd.(ab)="+"abcd".endsWith("ab"));
System.out.println("xml.indexOf(name)="+xml.indexOf("name"));
System.out.println("AbCd.toLowerCase()="+"AbCd".toLowerCase());
System.out.println(" ' hello '.trim()="+" hello ".trim());
String[] s="aaa,bbb,ccc".split(",");for(int i=0;i<s.length;i++) System.out.println("s["+i+"]="+s[i]);
String t1=String.format(Locale.TAIWAN,"(%4$2s %3$2s %2$2s %1$2s)", "a", "b", "c", "d");
System.out.println("format(%4$2s %3$2s %2$2s %1$2s, a, b, c, d)="+t1);
System.out.println("head(xml, >) = "+head(xml,">"));
System.out.println("tail(xml, >) = "+tail(xml,">"));
System.out.println("last(xml, <) = "+last(xml,"<"));
System.out.println("noLast(xml, <) = "+noLast(xml,"<"));
System.out.println("innerText(xml, >, </) = "+innerText(xml,">","<"));
System.out.println("replace(jdoe,Jane Doe) = "+replace(xml,"jdoe","Jane Doe"));
System.out.println("expand(xml) = "+expand(xml,"jdoe=Jane Doe|mail.lab=mail.dept"));
}

public static boolean equals(String pStr1,String pStr2)
{
// The same-reference test covers both-null, so two nulls are equal while exactly one null is not.
if(pStr1==pStr2)
return true;
if(pStr1==null || pStr2==null)
return false;
if(pStr1.equals(pStr2))
return true;
return false;
}

public static String head(String pStr,String pSpliter)
{
int spliterPos=pStr.indexOf(pSpliter);
if(spliterPos<0)
return pStr;
return pStr.substring(0,spliterPos);
}

public static String tail(String pStr,String pSpliter)
{
int spliterPos=pStr.indexOf(pSpliter);
// With no splitter, head, last and noLast return the whole string but tail returns an empty one.
if(spliterPos<0)
return "";
return pStr.substring(spliterPos+pSpliter.length());
}

public static String last(String pStr,String pSpliter)
{
int spliterPos=pStr.lastIndexOf(pSpliter);
if(spliterPos<0)
return pStr;
return pStr.substring(spliterPos+pSpliter.length());
}

public static String noLast(String pStr,String pSpliter)
{
int spliterPos=pStr.lastIndexOf(pSpliter);
if(spliterPos<0)
return pStr;
return pStr.substring(0,spliterPos);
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

// reads the whole file and normalizes line ends to \n
public static String file2text(String inFile,String pEncode) throws Exception
{
FileInputStream fis=new FileInputStream(inFile);
InputStreamReader isr=new InputStreamReader(fis); 
if(pEncode!=null)
isr=new InputStreamReader(fis,pEncode); 
int BUFSIZE=4096;
BufferedReader reader=new BufferedReader(isr,BUFSIZE); 
StringBuffer rzText=new StringBuffer();
for(int len;;)
{
char[] buf=new char[BUFSIZE];
len=reader.read(buf,0,BUFSIZE);
if(len>0)
{
String bufStr=new String(buf,0,len);
rzText.append(bufStr);
}
// The loop ends at the first read returning fewer than 4096 chars, including -1 at end of file.
if(len<BUFSIZE)
break;
}
reader.close();
// \r\n is expanded before a lone \r, so a Windows line end becomes one \n, not two.
return expand(rzText.toString(),"\r\n=\n|\r=\n");
}

public static String file2text(String inFile) throws Exception
{
return file2text(inFile,null);
}

public static void text2file(String pText,String outFile,String pEncode) throws Exception
{
FileOutputStream fos=new FileOutputStream(outFile);
Writer writer;
if(pEncode==null)
writer=new OutputStreamWriter(fos); 
else
writer=new OutputStreamWriter(fos,pEncode);
writer.write(replace(pText,"\n","\r\n"));
writer.close();
}

public static void text2file(String pText,String outFile) throws Exception
{
text2file(pText,outFile,null);
}

public static String replace(String pStr,String fromPat,String toPat)
{
// An empty pattern would be found at strIdx again and again without advancing, so the input is
// returned unchanged.
if(fromPat.length()==0)
return pStr;
if(pStr.indexOf(fromPat)<0)
return pStr;
StringBuffer rzStr=new StringBuffer();
int strIdx;
int nextIdx;
// Matches are non-overlapping, left to right: replacing aa with b in aaa finds index 0, moves
// strIdx to 2 and gives ba.
for(strIdx=0;(nextIdx=pStr.indexOf(fromPat,strIdx))>=0;)
{
rzStr.append(pStr.substring(strIdx,nextIdx));
rzStr.append(toPat);
strIdx=nextIdx+fromPat.length();
}
rzStr.append(pStr.substring(strIdx));
return rzStr.toString();
}

public static String innerText(String pXml,String beginMark,String endMark)
{
int beginStart=pXml.indexOf(beginMark);
if(beginStart<0)
return null;
int beginEnd=beginStart+beginMark.length();
// The end mark is searched only after the begin mark, so <a>x</a> with > and < gives x.
int endStart=pXml.indexOf(endMark,beginEnd);
if(endStart<0)
return null;
return pXml.substring(beginEnd,endStart);
}

// pMacros has the form "name1=value1|name2=value2"
public static String expand(String pText,String pMacros)
{
String[] macros=pMacros.split("\\|");
// Macros apply in order, so later ones also see earlier replacements. An entry with no = gets an
// empty value and deletes its name, and text after the first = is kept whole.
for(int i=0;i<macros.length;i++)
{
String name=head(macros[i],"=");
String expand=tail(macros[i],"=");
pText=replace(pText,name,expand);
}
return pText;
}

public static String trim(String pStr,char pChar)
{
int begin;
// For --ab-- with '-', begin stops at 2 and end at 3, giving ab; a string made only of pChar gives
// an empty one.
for(begin=0;begin<pStr.length() && pStr.charAt(begin)==pChar;begin++);
int end;
for(end=pStr.length()-1;end>=begin && pStr.charAt(end)==pChar;end--);
return pStr.substring(begin,end+1);
}

public static String format(double d,int decimal)
{
double ratio=Math.pow(10,decimal);
// Math.round yields a long that is divided by the double ratio: 3.14159 with 2 decimals gives 314
// / 100.0, printed as 3.14.
return ""+Math.round(d*ratio)/ratio;
}

// value of attribute pTag, also when written with a namespace prefix
public static String tagValue(String pXml,String pTag)
{
// The leading space lets an attribute at the very start match and keeps name= from matching inside
// othername=. An empty value also falls back to a prefixed form such as ns:name.
String rzValue=innerText(" "+pXml," "+pTag+"=\"","\"");
if(rzValue==null || rzValue.length()==0)
return innerText(" "+pXml,":"+pTag+"=\"","\"");
return rzValue;
}

public static TreeMap text2map(String pText)
{
TreeMap map=new TreeMap();
String[] lines=pText.split("\n");
for(int i=0;i<lines.length;i++)
{
// Lines without = are skipped. A trailing = with nothing after it leaves one token and is skipped
// too. A later duplicate key replaces the earlier value.
String[] tokens=lines[i].split("=");
if(tokens.length>=2)
{
map.put(tokens[0].trim(),tokens[1].trim());
}
}
return map;
}

public static String map2text(Map map)
{
StringBuffer rzStr=new StringBuffer();
Object[] keys=map.keySet().toArray();
Object[] values=map.values().toArray();
// Key i and value i are paired because both views of the map iterate in the same order.
for(int i=0;i<keys.length;i++)
rzStr.append(keys[i]+"="+values[i]+"\n");
return rzStr.toString();
}

public static String space(int n)
{
StringBuffer rzStr=new StringBuffer();
for(int i=0;i<n;i++)
rzStr.append(' ');
return rzStr.toString();
}

public static String int2str(int n, int base, int len) 
{ 
// Pads with len zeros, then keeps the last len chars: 255 in base 16 with len 4 gives 0000ff and
// then 00FF.
String hex=space(len).replace(' ','0')+Integer.toString(n,base);
return hex.substring(hex.length()-len).toUpperCase(); 
} 

public static boolean endsWith(StringBuffer text,String pTail)
{
// Math.max keeps the start at 0 when pTail is longer than text; the comparison then fails.
String tail=text.substring(Math.max(text.length()-pTail.length(),0));
if(tail.equals(pTail))
return true;
return false;
}

}
