/*
 * A command-line driver that reads WMLScript source files into memory and compiles each one with
 * the pooled compiler, optionally repeating the compilation to time it. Flags collected in main
 * choose one named file or every .wmls file that getFileList finds in the scripts directory. For
 * each file main reads the source and can echo it. It then runs the requested compiler iterations,
 * printing the elapsed time and the compiled size. Last, it can hex-dump the compiled bytes or
 * write them beside the source. Every failure prints a message and exits with status 1.
 */
package com.caltarex.wspagent.wmlscript.test;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Date;

/**
 * The Tester class is a test driver for wmljc : it takes wmlscript
 * files and invokes the WMLScript compiler on these files.
 *
 <pre>
 Syntax is 'Tester [-regression] [-debug] [-source] [-binary]
 [-outputFile] [-iterations &ltnnn&gt] fileName
 -regression:        compile all the WMLScript pages located in com.caltarex.wspagent.wmlscript.test/scripts
 -debug:            turn debugging on
 -source:           dump the source WMLScript file
 -binary:           dump the binary output of the compiler
 -outputFile:       dump the output of the compiler to the file fileName.wmlc
 -iterations <nnn>: number of iterations of the compiler
 fileName:          WMLScript file to compile, without .wmls extension
 </pre>
 *
 * @see com.caltarex.wspagent.wmlscript.compiler.Compiler
 **/

public class Tester
{

  /**
   * Processes files one at a time: read, optional source dump, timed compile loop, then optional
   * binary dump and output file.
   */
  public static void main (String args[])
  {
    String      fileName       = null;
    int         iterations     = 1;

    boolean     regression     = false;
    boolean     debug          = false;
    boolean     source         = false;
    boolean     compiled       = false;
    boolean     outputFile     = false;
    boolean     decode         = false;
    boolean     optimize = false;

    boolean     asm_print = false;
    boolean    disasm = false;

    // Decode the command line arguments
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("-optimize"))
      {
        optimize = true;
      }
      if (args[i].equals("-regression"))
      {
        regression = true;
      }
      if (args[i].equals("-binary"))
      {
        compiled = true;
      }
      if (args[i].equals("-disasm"))
      {
        disasm = true;
      }
      // From here an if/else-if chain runs, in which each matching flag ends with continue so that
      // it is not taken as the file name.
      if (args[i].equals("-asm_print"))
      {
        asm_print = true;
        continue;
      }
      else if (args[i].equals("-decode"))
      {
        decode = true;
        continue;
      }
      else if (args[i].equals("-debug"))
      {
        debug = true;
        continue;
      }
      else if (args[i].equals("-source"))
      {
        source = true;
        continue;
      }
      else if (args[i].equals("-iterations"))
      {
        // The value after -iterations must parse as an int; i++ steps past it so it is not read
        // again as a flag or a file name.
        iterations = Integer.parseInt(args[i + 1]);
        i++;
        continue;
      }
      else if (args[i].equals("-outputFile"))
      {
        outputFile = true;
        continue;
      }
      // A bare argument becomes the file name; when several are given, the last one is kept.
      fileName = args[i];
    }

    // Check that we have a file name to compile
    String[] wmlscriptFiles = null;
    // In regression mode any file name given on the command line is ignored.
    if (regression == true)
    {
      System.out.println("Running regression tests");
      wmlscriptFiles = getFileList();
    }
    else
    {
      if (fileName == null)
      {
        // syntax always exits the process, so wmlscriptFiles is never null when the loop below
        // runs.
        syntax("No file to compile!!!");
      }
      else
      {
        wmlscriptFiles    = new String[1];
        // The extension is appended here, so "foo" is opened as "foo.wmls".
        wmlscriptFiles[0] = fileName + ".wmls";
      }
    }

    for (int l=0; l < wmlscriptFiles.length; l++)
    {

      // Read the whole WMLScript file in memory
      char[] WMLData = null;
      int    WMLSize = 0;

      System.out.println("Compiling file " + wmlscriptFiles[l]);

      try
      {
        FileReader input = new FileReader(wmlscriptFiles[l]);
        // Starts with an 8192-char buffer; the loop below keeps reading until read returns -1,
        // because one read may return fewer chars than requested.
        WMLData = new char[8192];
        WMLSize = input.read(WMLData, 0, 8192);
        int n = WMLSize;
        while (n > 0) // the rest of a longer file, or of a short read
        {
          // The buffer doubles only when full. For a 10000-char file: the first read fills 8192,
          // the buffer grows to 16384, the next read adds 1808, and the one after that returns -1
          // and ends the loop.
          if (WMLSize == WMLData.length)
            WMLData = java.util.Arrays.copyOf(WMLData, 2 * WMLSize);
          if ((n = input.read(WMLData, WMLSize, WMLData.length - WMLSize)) > 0)
            WMLSize += n;
        }
        // An empty file makes the first read return -1, so the loop is skipped and this branch
        // reports the error and exits.
        if (WMLSize == -1)
        {
          System.out.println("Unable to read WMLScript file " + wmlscriptFiles[l]);
          System.exit(1);
        }
        input.close();
      }
      catch (Exception e)
      {
        System.out.println("Unable to open WMLScript file " + wmlscriptFiles[l]);
        System.exit(1);
      }

      // Dump source document
      if (source == true)
      {
        System.out.println("\nSOURCE DOCUMENT");
        System.out.println("==============================================================");
        String WMLDoc = new String(WMLData, 0, WMLSize);
        System.out.println(WMLDoc);
        System.out.println("==============================================================");
      }

      // Compile
      long time = (new Date()).getTime();
      // Overwritten on each iteration, so the size reported is that of the last compilation.
      int compiledSize = 0;
      int iter;
      // Each iteration takes a compiler from getInstance, compiles the whole source again and
      // hands the compiler back through release, so the measured time includes that setup.
      for (iter = 0; iter < iterations; iter++)
      {
        com.caltarex.wspagent.wmlscript.compiler.Compiler compiler =
          com.caltarex.wspagent.wmlscript.compiler.Compiler.getInstance();

        if (asm_print!=false)
          compiler.asm_print();

        if (disasm!=false)
          compiler.disasm();

        // The source string is rebuilt from the char buffer on every iteration, using only the
        // first WMLSize chars.
        compiler.setWmlScriptDocument(new String(WMLData, 0, WMLSize));
        try
        {
          // Any compile failure ends the whole run, so in regression mode the remaining files are
          // not compiled.
          compiler.compile(true, optimize, 2);
        }
        catch (Exception e)
        {
          System.out.println("Unable to compile WMLScript file " + wmlscriptFiles[l] + ": " + e.getMessage());
          System.exit(1);
        }
        compiledSize = compiler.getEncoder().code_size();

        com.caltarex.wspagent.wmlscript.compiler.Compiler.release(compiler);
      }

      // A compiler is fetched again after the timed loop; both the binary dump and the output file
      // below read their bytes from it through getCompiledData.
      com.caltarex.wspagent.wmlscript.compiler.Compiler compiler =
        com.caltarex.wspagent.wmlscript.compiler.Compiler.getInstance();

      // Elapsed milliseconds cover every iteration together; for example, 3 iterations taking 450
      // ms in all are printed as 450, not divided per iteration.
      time = (new Date()).getTime() - time;
      System.out.println("Compilation took " + time + " milliseconds for " + iterations + " iterations");

      System.out.println("Compiled data are " + compiledSize + " bytes long");

      // Dump binary document
      if (compiled == true)
      {
        Bytes out = new Bytes(4096);
        compiler.getCompiledData(out);
        System.out.println("\nCOMPILED DOCUMENT");
        System.out.println("==============================================================");
        System.out.print(Utils.dumpByteArray("Compiler output: ",
                                             out.getBytes(), out.getLength()));
        System.out.println("==============================================================");
      }

      // Send compiler output to a file
      if (outputFile == true)
      {
        try
        {
          Bytes out = new Bytes(4096);
          compiler.getCompiledData(out);
          // The name is the source name plus "c", so "foo.wmls" is written to "foo.wmlsc".
          FileOutputStream output = new FileOutputStream(wmlscriptFiles[l] + "c");
          output.write(out.getBytes(), 0, out.getLength());
          output.close();
        }
        catch (Exception e)
        {
          System.out.println("Unable to write generated output to file " + wmlscriptFiles[l] + "c");
          System.exit(1);
        }
        System.out.println("\nCompiler output sent to file " + wmlscriptFiles[l] + "c");
      }
    }
  }

  /**
   * Get a list of all the WMLScript files which have to be compiled.
   **/
  private static String[] getFileList()
  {
    File pagesDir = null;
    // The path is relative to the process working directory, not to the class path.
    pagesDir = new File("com.caltarex.wspagent.wmlscript.test/scripts");
    if ( !pagesDir.exists() )
    {
      System.out.println("Unable to open scripts directory");
      System.exit(1);
    }

    String[] directoryList = null;
    try
    {
      directoryList = pagesDir.list();
    }
    catch (Exception e)
    {
      System.out.println("Unable to list files in pages directory");
      System.exit(1);
    }

    // The first pass only counts matching entries, so the result array can be sized exactly before
    // it is filled.
    int pages = 0;
    for (int i = 0; i < directoryList.length; i++)
    {
      File fragmentFile = null;
      try
      {
        fragmentFile = new File("com.caltarex.wspagent.wmlscript.test/scripts/" + directoryList[i]);
      }
      catch (Exception e)
      {
        continue;
      }
      // Only regular files whose names end in ".wmls" count; subdirectories and other files are
      // skipped.
      if (fragmentFile.isFile() && directoryList[i].endsWith(".wmls") == true)
        pages++;
    }

    if (pages == 0)
    {
      System.out.println("No WMLScript files found in pages directory");
      System.exit(1);
    }

    String[] wmlscriptPages = new String[pages];
    int done = 0;
    // The second pass applies the same filter as the count, so done ends equal to pages; order
    // follows File.list, which is unspecified.
    for (int i = 0; i < directoryList.length; i++)
    {
      File fragmentFile = null;
      try
      {
        fragmentFile = new File("com.caltarex.wspagent.wmlscript.test/scripts/" + directoryList[i]);
      }
      catch (Exception e)
      {
        continue;
      }
      if (fragmentFile.isFile() && directoryList[i].endsWith(".wmls") == true)
        wmlscriptPages[done++] = "com.caltarex.wspagent.wmlscript.test/scripts/" + directoryList[i];
    }
    return ( wmlscriptPages );
  }


  /**
   * Display how to invoke the application.
   **/
  private static void syntax (String message)
  {
    // Prints the message and usage text, then always exits with status 1, so callers never
    // continue past it.
    System.out.println("\n" + message + "\n");
    System.out.println("Syntax is 'Tester [-regression] [-asm_print] [-disasm] [-debug] [-source] [-binary]");
    System.out.println("                  [-outputFile] [-iterations <nnn>] fileName");
    System.out.println("    -optimize:         Enable compiler optimizer");
    System.out.println("    -regression:       Compile all files in the 'scripts' directory");
    System.out.println("    -asm_print         ask the compiler show the generated asm instructions");
    System.out.println("    -disasm            ask the compiler to disassemble the bytecode on the fly");
    System.out.println("    -debug:            Turn debugging on");
    System.out.println("    -source:           Dump the source WMLScript file");
    System.out.println("    -binary:           Dump the binary output of the compiler");
    System.out.println("    -outputFile:       Dump the compiler output to the file fileName.wmlc");
    System.out.println("    -iterations <nnn>: Number of iterations of the compiler");
    System.out.println("    fileName:          WMLScript file to compile, without .wmls extension");
    System.exit(1);

  }
}
