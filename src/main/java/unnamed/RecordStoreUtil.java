/*
 * Shared static helpers: a lazily created random source used by game code, small wrappers over
 * MIDP record stores that open, act and close on every call and report failure by a false, null or
 * -1 result, and an angle wrap. replaceRecord rebuilds a whole store so its record IDs run 1 to n
 * in order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class RecordStoreUtil
{
  private static Random random = null;
  

  public RecordStoreUtil()
  {
    
  }

  /**
   * Returns 0 to max-1; Math.abs of the remainder keeps negative nextInt values in range, and max
   * of 0 throws ArithmeticException.
   */
  public static int randomInt(int max)
  {
    if (random == null) {
      random = new Random(System.currentTimeMillis());
    }
    return Math.abs(random.nextInt() % max);
  }

  /**
   * After this call the following randomInt values are fully determined by the seed.
   */
  public static void seedRandom(long seed)
  {
	  if (random == null)
		  random = new Random(seed);
	  else
		  random.setSeed(seed); 
  }

  public static boolean saveRecord(String name, int index, byte[] data) {
    boolean result = true;
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name, true);
      
      // pad the store with one-byte records up to the requested index
      byte[] zeroByte = new byte[]{0};
      // Record IDs start at 1, so the store is padded by count until record number index can be
      // set; any exception yields false after a best-effort close.
      while (rs.getNumRecords() < index) {
        rs.addRecord(zeroByte, 0, zeroByte.length);
      }
      
      rs.setRecord(index, data, 0, data.length);
      
      rs.closeRecordStore();
    }
    catch (Exception e) {
      result = false;
      try {
        rs.closeRecordStore();
      }
      catch (Exception closeException) {
      }
    }
    return result;
  }

  
  public static boolean replaceRecord(String name, int index, byte[] data) {
	    boolean result = true;
	    RecordStore rs = null;
	    try {
	      rs = RecordStore.openRecordStore(name, true);
	      
	      int lastRecords = rs.getNumRecords();
	      // Buffer length is the larger of the record count and index; a store with 2 records and
	      // index 4 becomes [r1, r2, {0}, data].
	      byte[][] tempReplace = new byte[(lastRecords >= index ? lastRecords : index)][];
	      //pull out records, set index, save back into store
	      for (int i = 1; i <= rs.getNumRecords(); i++) {
		      tempReplace[i-1] = rs.getRecord(i);
		  }
	      
	      // fill missing records with a single zero byte
	      int savedRecordSize = (lastRecords >= index ? lastRecords : index);
	      for (int i = savedRecordSize; i >0; i--) {
			  if (tempReplace[i-1] == null) {
				  tempReplace[i-1] = new byte[] {0};
			  }
	      }
	      //set new data for index
	      tempReplace[index-1] = data ;

	      //delete all records
	      for (int i = 1; i <= rs.getNumRecords(); i++) {
		       rs.deleteRecord(i);
		  }      
	      rs.closeRecordStore();
	      // The store is dropped and recreated so the records are added back with IDs 1 to n in
	      // buffer order.
	      deleteStore(name);
	      
	      rs = RecordStore.openRecordStore(name, true);
	      
	      for (int i = 0; i < tempReplace.length; i++) {
    	      rs.addRecord(tempReplace[i], 0, tempReplace[i].length);
	      }
	     	      
	      rs.closeRecordStore();
	    }
	    catch (Exception e) {
	      result = false;
	      try {
	        rs.closeRecordStore();
	      }
	      catch (Exception closeException) {
	      }
	    }
	    return result;
	  }


  public static byte[] loadRecord(String name, int index) {
    byte[] data = null;
    RecordStore rs = null;
    try {
      // Opening with create set to true means a missing store is created empty; a missing record
      // or any other error returns null.
      rs = RecordStore.openRecordStore(name, true);
      data = new byte[rs.getRecordSize(index)];
      System.arraycopy(rs.getRecord(index), 0, data, 0, data.length);
    }
    catch (InvalidRecordIDException invalidException) {
    }
    catch (Exception e) {
    }
    finally {
      try {
        if (rs != null) {
          rs.closeRecordStore();
        }
      } 
      catch (Exception closeException) {
      }
    }
    return data;
  }

  public static void deleteStore(String name) {
    try {
      RecordStore.deleteRecordStore(name);
    }
    catch (Exception e) {
    }
  }


  /**
   * Returns null when the record cannot be loaded, so callers must check before reading.
   */
  public static DataInputStream openStream(String fileName, int recordIndex) {
    DataInputStream stream = null;
    byte[] inputBuffer = loadRecord(fileName, recordIndex);
    if (inputBuffer != null) {
      stream = new DataInputStream(new ByteArrayInputStream(inputBuffer));
    }
    return stream;
  }


  public static int availableSpace(String recordStoreName) {
    int size = -1;
    try {
      // Opened without create, so a missing store yields -1 rather than a new empty store.
      RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
      size = rs.getSizeAvailable();
      rs.closeRecordStore();
    }
    catch (Exception e) {
    }
    return size;
  }

  /**
   * Corrects only once, so results fall in 0-359 only for inputs from -360 to 719.
   */
  public final static int normalizeAngle(int angle) {
	  if(angle < 0) {
	    angle += 360;
	  }
	  else if(angle > 359) {
	    angle -= 360;
	  }
	
	  return angle;
	}
}
