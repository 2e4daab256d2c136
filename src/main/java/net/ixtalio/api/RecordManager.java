package net.ixtalio.api;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordManager
{

  /* Keeps each named block of data as the one record of its own record store */

  public static void save(byte[] data, String name) throws RecordStoreException
  {
    if (data == null)
    {
      // nothing to keep: remove the store so that it no longer exists
      if (exists(name))
      {
        RecordStore.deleteRecordStore(name);
      }
      return;
    }

    RecordStore store = RecordStore.openRecordStore(name, true);
    try
    {
      if (store.getNumRecords() == 0)
      {
        store.addRecord(data, 0, data.length);
      } else
      {
        store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
      }
    } finally
    {
      store.closeRecordStore();
    }
  }

  public static boolean exists(String name)
  {
    String[] names = RecordStore.listRecordStores();
    for (int index = 0; (names != null) && (index < names.length); index++)
    {
      if (names[index].equals(name))
      {
        return true;
      }
    }
    return false;
  }

  public static byte[] load(String name) throws RecordStoreException
  {
    RecordStore store = RecordStore.openRecordStore(name, false);
    try
    {
      return store.enumerateRecords(null, null, false).nextRecord();
    } finally
    {
      store.closeRecordStore();
    }
  }
}
