/*
 * Splits each argument at its first equals sign and stores the value at the matching keyword's
 * index, leaving unsupplied keywords null; unknown keywords, missing equals signs and repeats are
 * printed and skipped, so the first occurrence wins.
 */
package com.rennoren.apputil;

/*
 * Parses keyword=value application arguments.
 */
public class AppUtil {

  public static String[] parseAppArgs(String[] keywords, String[] args) {
    
    String[] result = new String[keywords.length];
      
    String arg;
    for (int k=0; k < args.length; k++) {
      arg = args[k];
      int ix = arg.indexOf("=");
      if (ix >= 0) {
        String kw = arg.substring(0, ix);
        int foundix = -1;
        for (int j=0; j<keywords.length; j++) {
          if (keywords[j].equals(kw)) {
            foundix = j;
            break;
          }
        }
        if (foundix == -1) {
          System.out.println("Invalid argument keyword: "+arg);
        } else {
          if (result[foundix]!=null) {
            System.out.println("Duplicate argument keyword: "+kw);
          } else {
            // Only the first equals sign splits, so "a=b=c" gives keyword "a" the value "b=c".
            result[foundix] = arg.substring(ix+1);
          }
        }
      } else {
        System.out.println("Argument missing equals sign: "+arg);
      }
      
    }
    
    return result;
  }
  
}
