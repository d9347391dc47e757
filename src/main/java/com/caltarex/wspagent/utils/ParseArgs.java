/*
 * Sorts command-line arguments into flags, existing files, existing directories and everything
 * else. An argument starting with '-' is a flag; a flag listed as taking a value consumes the next
 * argument unless that one also starts with '-'. Flags without a value map to the marker string
 * NoArgument, which hasValueFor and getFlagValue check. The getters copy the vectors into arrays.
 * addDirectoryFiles must run before getFiles for directory contents to appear in the files list.
 */
package com.caltarex.wspagent.utils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ParseArgs {
    // flag, value
    Hashtable _flags;
    Vector _files;
    Vector _dirs;
    Vector _other;
    Vector _haveValues;
    /**
     * Fixed '/' used both to trim directory names and to join them with entry names, whatever the
     * platform.
     */
    String _separator = "/";

        public ParseArgs(String[] args) {
                this(args, new String[0]);
        }
    /**
     * A repeated flag keeps only its last value because put overwrites the earlier entry.
     */
    public ParseArgs(String[] args, String[] flagsThatHaveValues){
        _flags = new Hashtable();
        _files = new Vector();
        _dirs = new Vector();
        _other = new Vector();
        _haveValues = new Vector();
        for(int i=0; i<flagsThatHaveValues.length; i++){
            _haveValues.addElement(flagsThatHaveValues[i]);
        }
        for(int i=0; i<args.length; i++){
            // indexOf("-") equal to 0 means the argument begins with '-'; a lone "-" yields the
            // empty flag name.
            if(0==args[i].indexOf("-")){
                String currentKey = args[i].substring(1);
                String currentValue = "NoArgument";
        if (_haveValues.contains(currentKey)) {
                    // check if there are enough arguments (it's up to the
                    // user to pass in an argument flagname that expects
                    // a value)
                    if((i+1) < args.length){
                        // Check that we don't have flags, not a value!
                        if( 0!=args[i+1].indexOf("-")){
                            // With hasvalue declared, "-hasvalue x" stores hasvalue=x and the loop
                            // skips x; "-hasvalue -y" leaves NoArgument, and -y is then parsed as
                            // its own flag.
                            currentValue = args[i+1];
                            i = i+1;
                        }
                    }
                }
                _flags.put(currentKey, currentValue);
                if (_haveValues.contains(currentKey)) {
                    // Only prints an error to stderr for a missing value; parsing goes on.
                    assertHasValueFor(currentKey);
                }
            }else{
                // Classification queries the file system, so a path that does not exist yet lands
                // in the other list.
                File f = new File(args[i]);
                if(f.isFile()){
                        _files.addElement(new String(args[i]));
                }else if(f.isDirectory()){
                    String dirname = new String(args[i]);
                    // Strips trailing separators but keeps a root "/" and a drive-style "C:/"; for
                    // example "docs//" becomes "docs".
                    while(dirname.endsWith(_separator) && dirname.length()>1
                    && !dirname.endsWith(":"+_separator)){
                        dirname = dirname.substring(0, dirname.length()-1);
                    }
                    _dirs.addElement(dirname);
                }else{
                    _other.addElement(new String(args[i]));
                }
            }
        }
    }

    public String[] getFiles(){
        String[] files = new String[_files.size()];
        for(int i=0; i<_files.size(); i++){
            files[i] = (String)_files.elementAt(i);
        }
        return files;
    }
    public String[] getDirectories(){
        String[] dirs = new String[_dirs.size()];
        for(int i=0; i<_dirs.size(); i++){
            dirs[i] = (String)_dirs.elementAt(i);
        }
        return dirs;
    }
    /**
     * Lists only the direct entries of each directory, with no recursion into subdirectories. Only
     * regular files not already recorded are added, and unreadable directories are skipped.
     */
    public void addDirectoryFiles(){
        for(int i=0; i<_dirs.size(); i++){
                String dir = (String)_dirs.elementAt(i);
            String[] filenames = new File(dir).list();
            if (filenames == null) continue; // not readable
            for(int j=0; j<filenames.length; j++){
                String fullfilename = dir+_separator+filenames[j];
                    // Drops a leading "./", so directory "." with entry a.txt gives a.txt rather
                    // than ./a.txt.
                    if(fullfilename.indexOf("."+_separator)==0 && fullfilename.length() > 2) {
                            fullfilename = fullfilename.substring(2);
                    }
                File f = new File(fullfilename);
                if(f.isFile() && !_files.contains(fullfilename))
                    _files.addElement(fullfilename);
            }
        }
    }
    /**
     * Files come first in the result, followed by directories.
     */
    public String[] getFilesAndDirectories(){
        String[] combined =  new String[_dirs.size() + _files.size()];
        for(int i=0; i<_files.size(); i++){
            combined[i] = (String)_files.elementAt(i);
        }
        for(int i=0; i<_dirs.size(); i++){
            combined[_files.size()+i] = (String)_dirs.elementAt(i);
        }
        return combined;
    }
    public String[] getOther(){
        // Arguments that are neither flags nor existing files or dirs
        String[] other = new String[_other.size()];
        for(int i=0; i<_other.size(); i++){
            other[i] = (String)_other.elementAt(i);
        }
        return other;
    }
    /**
     * Order follows Hashtable enumeration, not the command-line order.
     */
    public String[] getFlags(){
        String[] flags = new String[_flags.size()];
        Enumeration e = _flags.keys();
        int i=0;
        while(e.hasMoreElements()){
           flags[i] = (String)e.nextElement();
           i++;
        }
        return flags;
    }
    public boolean hasFlag(String flag){
        return _flags.containsKey(flag);
    }
    /**
     * True only for a flag that was given, was declared as taking a value, and actually received
     * one.
     */
    public boolean hasValueFor(String flag){
        if(!hasFlag(flag)){
            return false;
        }
        if(!_haveValues.contains(flag)){
            return false;
        }
        // If we check hasValue before getFLagValue we might
        // want getFLagValue to return NoArgument
        if(((String)_flags.get(flag)).equals("NoArgument")){
            return false;
        }
        return true;
    }
    // Say something if you haven't got a flag in your function
    public boolean assertHasValueFor(String flag){
            if(!hasValueFor(flag)){
                    System.err.println("Error: Flag "+flag+" must have a value");
                    return false;
            }else{
                    return true;
            }
    }
    /**
     * Returns the NoArgument marker and prints an error when the flag has no value.
     */
    public String getFlagValue(String flag){
        if(!assertHasValueFor(flag)){
            return "NoArgument";
        }
        return (String)_flags.get(flag);
    }

    // Test function
    public static void main(String[] args){
        // The usage text is printed, but parsing and listing still run on the empty argument
        // array.
        if(0==args.length){
        System.out.println("Usage (to test): java parseargs.ParseArgs -hasvalue value -simpleflag dog `\\ls -f` ");
        }
        ParseArgs argParser = new ParseArgs(args, new String[]{"hasvalue", "test1", "test2"});
        String[] flags = argParser.getFlags();
        System.out.println("Flags are ");
        for(int i =0; i< flags.length; i++){
            System.out.println(" "+flags[i]);
        }
        for(int i =0; i< flags.length; i++){
            if(argParser.hasValueFor(flags[i])){
                String value = argParser.getFlagValue(flags[i]);
                System.out.println("Flag \""+flags[i]+"\" has value \""+value+"\"");
            }
        }
        String[] directories = argParser.getDirectories();
        System.out.println("Directories are ");
        for(int i =0; i< directories.length; i++){
            System.out.println(" "+directories[i]);
        }
        String[] files = argParser.getFiles();
        System.out.println("Files are ");
        for(int i =0; i< files.length; i++){
            System.out.println(" "+files[i]);
        }
        String[] others = argParser.getOther();
        System.out.println("Other arguments are ");
        for(int i=0; i<others.length; i++){
            System.out.println(" "+others[i]);
        }
        // Shows the files list again after directory contents are merged in.
        argParser.addDirectoryFiles();
        files = argParser.getFiles();
        System.out.println("Files and directory files are ");
        for(int i =0; i< files.length; i++){
            System.out.println(" "+files[i]);
        }
    }
}
