/*
 * Serializes an ad as the text fields adId, adName and adType, each followed by one space, then
 * the raw adData bytes; the byte-array constructor splits them back out.
 */
import java.io.ByteArrayOutputStream;

/**
 * Represents a record of Ad. Provides methods to 
 * convert Ad Record to byte array and vice-versa. 
 */
public final class AdRecord {
	public String adId;
	public String adName;
	public String adType;
	public byte[] adData;

	public AdRecord(String adId, String adName, String adType, byte[] adData) {
		this.adId = adId;
		this.adName = adName;
		this.adType = adType;
		this.adData = adData;
	}

	/**
	 * Returns null, after logging to the outbox, if writing fails, for example when a field is
	 * null. adId, adName and adType must hold no spaces, or they will not parse back.
	 */
	public byte[] toBytes() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(this.adId.getBytes());
			bos.write(" ".getBytes());
			bos.write(this.adName.getBytes());
			bos.write(" ".getBytes());
			bos.write(this.adType.getBytes());
			bos.write(" ".getBytes());
			bos.write(adData);
			return bos.toByteArray();
		} catch (Exception e) {
			String msg = "Error getting Ad Bytes: " + e.toString();
			OutboxLog out = new OutboxLog();
			out.logOutgoing(0, msg.getBytes(),
					"helpdesk@messenger.example");
		}
		return null;
	}

	public AdRecord(byte[] bytes) {
		String adStr = new String(bytes);
		int index1 = adStr.indexOf(" ");
		this.adId = adStr.substring(0, index1);
		int index2 = adStr.indexOf(" ", index1 + 1);
		this.adName = adStr.substring(index1 + 1, index2);
		int index3 = adStr.indexOf(" ", index2 + 1);
		this.adType = adStr.substring(index2 + 1, index3);

		// The adData length is what remains after the three fields and three spaces, counting each
		// field character as one byte. Example: "A1 Promo 0 Hi" is 13 bytes, giving 13-2-1-5-1-1-1
		// = 2 bytes copied from offset 11, which is "Hi". Input with fewer than three spaces makes
		// substring throw.
		int adDataLen = bytes.length - adId.length() - 1
				- adName.length() - 1 - adType.length()
				- 1;
		this.adData = new byte[adDataLen];
		System.arraycopy(bytes, index3 + 1, adData, 0, adDataLen);
	}

}
