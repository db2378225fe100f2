/*
 * Totals bytes across `accumulate` calls, keeps only the first two supplied names and tracks a
 * count that collapses to -1 once any non-positive count arrives.
 */
package com.mx.garralia.download;

final class ChunkStats {
    String firstName;
    String secondName;
    String[] names = new String[2];
    int addCount = 0;
    int kind;
    int totalBytes = 0;	
    int validCount = 0;
    
    /**
     * `validCount` is sticky at -1: counts 3 then 2 give 5, then 0 gives -1, and a later 4 still
     * leaves -1 because the guard fails. `addCount` keeps rising past 2 even though `names` holds
     * only two entries.
     */
    final void accumulate(String availabe, int bytes, int count){
    	totalBytes += bytes;
        if (count > 0 && validCount != -1) {
            validCount += count;
        }else {
            validCount = -1;
        }
        if (addCount < 2) {
            names[addCount] = availabe;
        }
        addCount += 1;
    }
}
