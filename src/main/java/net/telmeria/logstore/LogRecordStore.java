/*
 * Contract for a timestamped log record store: append records, read the oldest batch, purge by
 * timestamp and check whether it is empty.
 */
package net.telmeria.logstore;

import java.util.List;

public interface LogRecordStore {

    int deleteBefore(long timeStamp);
    long readRecords(List<String> result, int limit);
    void addRecord(long timeStamp, String record);
    boolean isEmpty();
}
