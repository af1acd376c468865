/*
 * Total and currently available bytes of one storage volume.
 */
package valvinex.applocker.memory;

public class StorageInfo
{
    public long totalBytes;
    public long availableBytes;
}
