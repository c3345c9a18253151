/*
 * Regex helpers that all compile with the shared MODE flags. transform rewrites matches in place,
 * extract keeps only the rewritten matches, and matches, matchFirst, groups and matchAt pull group
 * or match text out. In toPat, each (?n) is replaced through STR.replace by the text of group n.
 * xml2plaintext builds on matches to collect the text between tags.
 */
package zalrator;

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class REGEX
{
/**
 * Case-insensitive, with ^ and $ at every line and dot matching line breaks; since it is a public
 * non-final static, changing it affects every later compile.
 */
public static int MODE=Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;

public static void main(String[] args) throws Exception
{
String xml="<person name=\"jdoe\">jdoe@mail.lab.example<tel>021234567</tel><tel>0912345678</tel></person>";

System.out.println("split(xml, <>=)="+Arrays.asList(xml.split("[<>=]")));
System.out.println("plaintext = "+xml2plaintext(xml));
System.out.println("match = "+matchAt(xml,0,"\\w+"));
System.out.println("match = "+matchAt(xml,0,"<\\w+"));
System.out.println("matches = "+Arrays.asList(matches(xml,"<tel>(\\w+)</tel>")));
System.out.println("transform(xml, <(.*?)>, <(?1)>) = "+transform(xml,"<(.*?)>","[(?1)]"));
System.out.println("group = "+Arrays.asList(groups("3a+2b+1c=5f","([\\w+\\+]+)=([\\w+\\+]+)")));
System.out.println(transform(" xy abc w", "xy([^xy]*?)w","<H1>(?1)</H1>"));
System.out.println("matches:"+Arrays.asList(matches("...<!--wiki-->abc<!--/wiki-->...<!--wiki-->def<!--/wiki-->","(<!--wiki-->.*?<!--/wiki-->)")));
System.out.println("transform(abc,def , (.*?),(.*?), (?1) <a>(?2)</a>) = "+transform("abc@def", "(.*?)@(.*)", "(?1) <a>(?2)</a>"));
}

// builds toPat for each match, with (?n) replaced by group n; text between matches is dropped
public static String extract(String pText,String fromPat,String toPat)
{
StringBuffer rzText=new StringBuffer();
Pattern p=Pattern.compile(fromPat,MODE);
Matcher m=p.matcher(pText);
int lastIdx=0;
while(m.find())
{
String pat=toPat;
for(int gi=1;gi<=m.groupCount();gi++)
pat=STR.replace(pat,"(?"+gi+")",m.group(gi));
rzText.append(pat);
lastIdx=m.end();
}
return rzText.toString();
}

// replaces each match by toPat, with (?n) replaced by group n
public static String transform(String pText,String fromPat,String toPat)
{
StringBuffer rzText=new StringBuffer();
Pattern p=Pattern.compile(fromPat,MODE);
Matcher m=p.matcher(pText);
int lastIdx=0;
while(m.find())
{
// Copies the unmatched text before this match so the result keeps it; for abc@def with (.*?)@(.*)
// and (?1) <a>(?2)</a> the result is abc <a>def</a>.
rzText.append(pText.substring(lastIdx,m.start()));
String pat=toPat;
for(int gi=1;gi<=m.groupCount();gi++)
pat=STR.replace(pat,"(?"+gi+")",m.group(gi));
rzText.append(pat);
lastIdx=m.end();
}
rzText.append(pText.substring(lastIdx));
return rzText.toString();
}

public static String matchAt(String pText,int pFrom,String pPattern)
{
Pattern p=Pattern.compile(pPattern,MODE);
// Matching the substring with lookingAt gives a result only when the pattern matches right at
// pFrom: on the sample, \w+ at 0 gives null and <\w+ gives <person.
Matcher m=p.matcher(pText.substring(pFrom));
if(m.lookingAt())
return m.group(0);
return null;
}

public static String[] matches(String pText,String pPattern)
{
return matches(pText,pPattern,99999);
}

// collects group 1 of up to pMax matches
public static String[] matches(String pText,String pPattern,int pMax)
{
Vector rzMatches=new Vector();
Pattern p=Pattern.compile(pPattern,MODE);
Matcher m=p.matcher(pText);
// The pattern needs at least one group, since group 1 is read on every find.
for(int i=0;i<pMax && m.find();i++)
rzMatches.add(m.group(1));
String[] rzStrs=new String[rzMatches.size()];
for(int i=0;i<rzStrs.length;i++)
rzStrs[i]=(String)rzMatches.get(i);
return rzStrs;
}

public static String[] groups(String pText,String pPattern)
{
Pattern p=Pattern.compile(pPattern,MODE);
Matcher m=p.matcher(pText);
// The whole text must match. Group 0 is left out, so a pattern with no groups yields an empty
// array.
if(!m.matches())
return null;
String[] rzGroups=new String[m.groupCount()];
for(int i=0;i<m.groupCount();i++)
rzGroups[i]=m.group(i+1);
return rzGroups;
}

public static String matchFirst(String pText,String pPattern)
{
String[] rzMatches=matches(pText,pPattern,1);
if(rzMatches.length==1)
return rzMatches[0];
return null;
}

public static String xml2plaintext(String pXml)
{
StringBuffer plainText=new StringBuffer();
// On the sample the pieces are the address, 021234567, an empty piece between </tel> and <tel>,
// 0912345678 and another empty one, each followed by a space.
String[] nodes=matches(pXml,">(.*?)<");
for(int i=0;i<nodes.length;i++)
plainText.append(nodes[i]+" ");
return plainText.toString();
}

}
