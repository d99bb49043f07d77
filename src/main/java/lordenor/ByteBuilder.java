/*
 * Collects bytes in a growable array, orders, compares and hashes builders by their used bytes
 * only, and turns those bytes into text in a chosen charset.
 */
package lordenor;

public final class ByteBuilder implements Comparable
{
	public final int compareTo(Object obj)
	{
		ByteBuilder d = (ByteBuilder)obj;
		for(int i = 0; ; i++)
		{
			// A builder that runs out first is a prefix of the other, so it sorts first.
			if(i == length)
			{
				if(d.length > i)
					return -1;
				return 0;
			}
			if(i == d.length)
				return 1;
			int j;
			// Bytes are signed, so 0x80 and above sort below 0x7F, and the result is their
			// difference rather than just -1 or 1.
			if((j = data[i] - d.data[i]) != 0)
				return j;
		}
	}
	
	public final boolean equals(Object obj)
	{
		if(compareTo(obj) == 0)
			return true;
		else
			return false;
	}
	
	public final int hashCode()
	{
		// Hash only the used bytes so that equal contents give equal hashes
		int h = 0;
		for(int i = 0; i < length; i++)
			h = 31 * h + data[i];
		return h;
	}
	
	public ByteBuilder()
	{
		data = new byte[capacity];
		length = 0;
	}
	
	public final ByteBuilder append(String str)
	{
		byte[] bytes = str.getBytes();
		return append(bytes, 0, bytes.length);
	}
	
	public final ByteBuilder append(ByteBuilder b)
	{
		return append(b.data, 0, b.length);
	}
	
	public final ByteBuilder append(byte[] bytes, int offset, int length)
	{
		if(this.length + length > capacity)
		{
			// Grows by the needed amount plus 20 spare bytes: with capacity 40 and length 30,
			// appending 15 gives a 75-byte array.
			byte[] temp = new byte[capacity += length + 20];
			System.arraycopy(data, 0, temp, 0, this.length);
			data = temp;
		}
		System.arraycopy(bytes, offset, data, this.length, length);
		this.length += length;
		return this;
	}
	
	public final String decode(String charset)
	{
		if(charset.equals(""))
			return new String(data, 0, length);
		
		if(charset.equals("AtariST"))
		{
			// Map each unsigned byte through the Atari ST character table
			char[] chars = new char[length];
			for(int i = 0; i < length; i++)
				chars[i] = Tables.atariStChars[data[i] < 0 ? data[i] + 256 : data[i]];
			return new String(chars, 0, length);
		}
		// Any other charset name is used directly, and if that fails the platform default is used,
		// as for an empty name.
		try
		{	
			return new String(data, 0, length, charset);
		}
		catch(Exception exc)
		{
			return new String(data, 0, length);
		}
	}
	
	private byte[] data;
	int length;
	private int capacity = 40;
}
