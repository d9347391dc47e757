/*
 * Compares a table's size in the FastCache store with a dash-separated list of level thresholds
 * and returns the outcome as one string. The string holds address prefixes, then "-message=" text,
 * "-status=" and "-code=" parts that callers split apart. Status 0 with code 100 means the store
 * could not be read, 1 with 200 means a size between two levels, and 2 with 400 means a size at or
 * past the highest level checked.
 */
package cn.com.norverio.wapgw.tester;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.dbase.api.FastCacheException;

import java.util.Vector;

/**
 * 
 * CheckFastCache check table use sate
 *
 */
public class CheckFastCache {

    private FastCache fs = null;
    
    /**
     * If construction fails, the exception is only printed and fs stays null, which fastCaheStatus
     * turns into the error result.
     */
    public CheckFastCache(){
        try {
            fs=new FastCache();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    
    private static final String errorMessage = "connection FCDB error";
    
    private static final String warnMessage = " table warn : table check not well,please look at detail log ";
    
    private static final String instanceMessage = " table instance : overstep the largest value ";
    
    /**
     * check cache use state
     */
    public String fastCaheStatus (int tableId, String levelSet){
        String IP = "";
        Vector vector = null;
        int size = -1;
        try{
            if (fs == null) throw new FastCacheException(errorMessage);
            vector = fs.getAddressingData();
            size = fs.getTableSize(tableId);
        } catch(FastCacheException e){
            // Any store failure becomes a negative size, so the single error branch below handles
            // it.
            size = -22;
        }
        
        System.out.println("process the get FCDB information tableId:"+ tableId + " and level set :"+levelSet);
        
        if(size < 0){
            System.out.println("error :Listener context not found cod:"+size);
            return "127.0.0.1-message="+ errorMessage + "-status=0-code=100";
        } else {
            // Keeps the text before the first colon of each address entry and adds a colon after
            // each one.
            for(int i = 0 ; i < vector.size() ; i++){
                String ips = vector.get(i).toString().split(":")[0];
                if(ips != null){
                    IP += ips + ":";
                }
            }
            IP = IP + "-message=";
            String[] levels = levelSet.split("-");
            int[] b = new int[levels.length];
            for(int i = 0 ; i < b.length ; i++){
                // A non-numeric or empty level, such as from an empty levelSet, throws
                // NumberFormatException out of this method.
                b[i] = Integer.valueOf(levels[i]).intValue();
            }
            int l = 0;
            int s = b[0];
            // With levels 100-200-300 and size 150, the warning fires at 200 and the loop stops
            // with l at 200, so no instance text is added. With size 350, no warning fires and l
            // reaches 300. With size 50, neither fires and the result ends at "-message=".
            for(int i = 0 ; i < b.length ; i++){
                if(s > b[i]){
                    s = b[i];
                }
                if(l <= b[i]){
                    l = b[i];
                }
                if(s <= size && size < b[i]){
                    IP += tableId + warnMessage + s + " lagger " + size + " smaller " + b[i] + "-status=1-code=" + 200;
                    break;
                }
            }
            
            if(l <= size){
                IP = IP + tableId + instanceMessage + l + ",and table is " + size + "-status=2-code=" + 400;
            }
            return IP;
        }
    }  
}
