/*
 * Walks a file tree depth-first from the given path, calling processDir on each directory before
 * its entries and processFile, which prints the path, on each file; a path that is neither is
 * ignored.
 */
package zalrator;

import java.io.File;

public class Dir
{
public static void main(String[] args) throws Exception
{
Dir dir=new Dir();
if(args.length==0)
dir.dir(new File("."));
else
dir.dir(new File(args[0]));
}

public void dir(File pDir) throws Exception
{
if(pDir.isFile()==true)
{
processFile(pDir);
}
else if(pDir.isDirectory()==true)
{
processDir(pDir);
File[] files=pDir.listFiles();
// null for a directory that cannot be read: its contents are skipped
for(int i=0;files!=null&&i<files.length;i++)
{
dir(files[i]);
}
}
}

void processDir(File pDir) throws Exception
{
}

void processFile(File pFile) throws Exception
{
System.out.println(pFile.getPath());
}
}
