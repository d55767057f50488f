/*
 * Reads items from a resource pack laid out as an int count, that many int sizes, then the item
 * bytes back to back, each XORed with a one-byte key. open reads the header and leaves the stream
 * at the first item. readItem, skipItems and skipTo then move forward through the items, with
 * itemIndex tracking the position, and close releases the stream. readEntry is a separate one-shot
 * path that opens the pack, skips to one entry, reads it and closes.
 */
package unnamed;

import java.io.DataInputStream;

public final class PackReader 
{
          
    public DataInputStream stream;
    public int[] itemSizes;
    /**
     * Applying XOR with the same key again restores the stored bytes.
     */
    public byte xorKey;
    public int itemIndex;
 
    public PackReader()
    {               
        xorKey = 0;        
    }
 
    public final void open(String name,byte xor,Class base)
    {        
        xorKey = xor;
        itemIndex = 0;        
        try
        {  
         stream = new DataInputStream(base.getResourceAsStream(name));                                      
         itemSizes = new int[stream.readInt()];
                 
         for(int i=0;i < itemSizes.length;i++)          
           itemSizes[i] = stream.readInt();                  
        }
        catch(Exception ex)
        {
         System.out.println("Open pack " + name + ":" + ex+" (free = "+Runtime.getRuntime().freeMemory()+")");
        }        
    }
 
    public final void close()
    {
        itemSizes = null;
        try
        {         
         stream.close();
        }
        catch(Exception ex)
        {
         System.out.println("closePack = " + ex);
        }
        stream = null;
    }
 
    public final byte[] readItem()
    {
        // Reads the item at itemIndex, so the stream must sit at that item's start; on a read
        // error the message is printed and the partly filled array is returned.
        byte[] b = new byte[itemSizes[itemIndex]];
        try
        {
         for(int i=0;i < b.length;i++)
           b[i] = (byte)(stream.readByte() ^ xorKey);
        }
        catch(Exception ex)
        {
         System.out.println("" + ex);
        }
        itemIndex++;
        return b;
    }
 
    public final void skipItems(int itemCount)
    {
        try
        {
         for(int i=0;i < itemCount;i++)
         {
           stream.skipBytes(itemSizes[itemIndex]);
           itemIndex++;
         }
        }
        catch(Exception ex)
        {
         System.out.println("skipNextItems = " + ex);
        }        
    }
 
    public final void skipTo(int i)
    {                
        try
        {
         // Moves forward only: the sizes from the current index up to i are skipped and the stream
         // lands at item i.
         for(int j=itemIndex;j < i;j++)          
           stream.skipBytes(itemSizes[j]);
         itemIndex = i;        
        }
        catch(Exception ex)
        {
         System.out.println("" + ex);
        }        
    }
 
    /**
     * Example: skip 2 with sizes 10, 20 and 30 gives offset 30 and size 30. If anything fails
     * before the array is allocated, null is returned.
     */
    public final byte[] readEntry(int skip,String name,byte xor,Class base)
    {                
        int size = 0;
        int offset = 0;
 
        byte[] b = null;
        xorKey = xor;
        try
        {                
         stream = new DataInputStream(base.getResourceAsStream(name));
 
         int n = stream.readInt();
         for(int i=0;i < n;i++)
         {
          if(i < skip)
            offset += stream.readInt();                            
          else if(i == skip)
                 size = stream.readInt();
               else
                 stream.readInt();            
         }
         // The header has been read in full, so the offset counts from the first item's start.
         stream.skipBytes(offset);
         b = new byte[size];
 
         for(int i=0;i < b.length;i++)
           b[i] = (byte)(stream.readByte() ^ xorKey);                
 
         stream.close();
         stream=null;
        }
        catch(Exception ex)
        {         
        }
        return b;
    }
 
}
