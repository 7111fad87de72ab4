/*
 * Keeps ads in the "AD" record store and hands them out in rotation. saveAd appends a serialized
 * AdRecord, and deleteAd overwrites matching records with a one-byte marker. nextMmAd and
 * nextTextAd walk the records from a static cursor, skip the markers, and report each ad they
 * return through recordAdShown. Text ads are those whose adType is "0"; every other type counts as
 * multimedia. The two cursors and the summary flag are static, so all instances share them. The
 * first AdManager built in a run logs a one-off summary of the stored ad ids to the outbox.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

public final class AdManager {
	/**
	 * Record id where the next text-ad search starts. Record ids begin at 1, and a value past the
	 * last record is wrapped back to 1 on the next call.
	 */
	private static int textAdIndex = 1;
	private static int mmAdIndex = 1;
	/**
	 * Set in the finally block of the first constructor run, even when building the summary
	 * failed, so the summary is attempted only once per run.
	 */
	private static boolean summarySent = false;
	private static final String RS_NAME = "AD";

	public AdManager() {
		if (summarySent == false) {
			try {
				RecordStore ars = RecordStore
						.openRecordStore(RS_NAME, true);
				StringBuffer logBuffer = new StringBuffer(
						"Ad summary: ");
				// Takes the first 10 bytes of each live record. A live record shorter than that
				// throws, the outer catch swallows it, and the summary is then not logged.
				for (int i = 1; i <= ars.getNumRecords(); i++) {
					byte[] adData = ars.getRecord(i);
					// single-byte records are deleted ads
					if (adData.length == 1) {
						continue;
					}
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					for (int j = 0; j < 10; j++) {
						bos.write(adData[j]);
					}
					logBuffer.append(new String(bos.toByteArray()));
					logBuffer.append(" ");
				}
				OutboxLog outboxLog = new OutboxLog();
				outboxLog.logOutgoing(0,
						logBuffer.toString().getBytes(),
						"adstats@messenger.example");
			} catch (Exception e) {
			} finally {
				summarySent = true;
			}
		}
	}

	/**
	 * Appends without checking for an existing record with the same adId. Failures are reported to
	 * the outbox instead of being thrown.
	 */
	public static void saveAd(AdRecord adRecord) {
		try {
			RecordStore ars = RecordStore.openRecordStore(RS_NAME, true);
			byte[] adBytes = adRecord.toBytes();
			ars.addRecord(adBytes, 0, adBytes.length);
			ars.closeRecordStore();
		} catch (Exception e) {
			String msg = "Error saving ad: " + e.toString();
			OutboxLog out = new OutboxLog();
			out.logOutgoing(0, msg.getBytes(),
					"helpdesk@messenger.example");
		}
	}

	/**
	 * Every record whose text begins with adID is overwritten with the single byte "#" rather than
	 * removed. setRecord keeps the record id, so ids stay contiguous from 1 to getNumRecords and
	 * the index loops here never hit a removed id. Readers skip any record of length 1.
	 */
	public static void deleteAd(String adID) {
		try {
			RecordStore ars = RecordStore.openRecordStore(RS_NAME, true);
			for (int i = 1; i <= ars.getNumRecords(); i++) {
				byte[] adData = ars.getRecord(i);
				String str = new String(adData);
				if (str.startsWith(adID)) {
					byte b[] = "#".getBytes();
					ars.setRecord(i, b, 0, 1);
					AppLog.log("Ad deleted: " + adID);
				}
			}
			ars.closeRecordStore();
		} catch (Exception e) {
			String msg = "Error deleting ad: " + e.toString();
			OutboxLog out = new OutboxLog();
			out.logOutgoing(0, msg.getBytes(),
					"helpdesk@messenger.example");
		}
	}

	/**
	 * Returns the next non-text ad at or after mmAdIndex, wrapping to record 1 once, or null when
	 * there is none or the store cannot be opened. Example: with five records and mmAdIndex 4, if
	 * record 4 is a text ad and record 5 is multimedia, record 5 is returned and mmAdIndex becomes
	 * 6, which the next call resets to 1.
	 */
	public AdRecord nextMmAd() {
		AdRecord adRecord = null;
		try {
			RecordStore ars = RecordStore
					.openRecordStore(RS_NAME, true);
			if (ars.getNumRecords() == 0) {
				ars.closeRecordStore();
				return null;
			}
			if (mmAdIndex > ars.getNumRecords()) {
				mmAdIndex = 1;
			}
			for (int i = mmAdIndex; i <= ars.getNumRecords(); i++) {
				try {
					byte[] adData = ars.getRecord(i);
					if (adData.length == 1) {
						continue;
					}
					AdRecord ar = new AdRecord(adData);
					if (ar.adType.equals("0")) {
						continue;
					}
					mmAdIndex = i + 1;
					ars.closeRecordStore();
					recordAdShown(ar.adId);
					return ar;
				} catch (Exception e) {
					AppLog.log("Error reading MM ad: " + e.toString());
				}
			}
			// Wrap-around pass from record 1. It rescans the records the first pass already
			// checked.
			for (int i = 1; i <= ars.getNumRecords(); i++) {
				try {
					byte[] adData = ars.getRecord(i);
					if (adData.length == 1) {
						continue;
					}
					AdRecord ar = new AdRecord(adData);
					if (ar.adType.equals("0")) {
						continue;
					}
					mmAdIndex = i + 1;
					ars.closeRecordStore();
					recordAdShown(ar.adId);
					return ar;
				} catch (Exception e) {
					AppLog.log("Error reading MM ad: " + e.toString());
				}
			}
			// No multimedia ad was found, but the cursor still moves on.
			mmAdIndex++;
		} catch (Exception e) {
			String msg = "Error giving MM ad: " + e.toString();
			AppLog.log(msg);
			OutboxLog out = new OutboxLog();
			out.logOutgoing(0, msg.getBytes(),
					"helpdesk@messenger.example");
			mmAdIndex++;
		}
		return adRecord;
	}

	/**
	 * Same rotation as nextMmAd, but it accepts only records whose adType is "0" and uses
	 * textAdIndex as its cursor.
	 */
	public AdRecord nextTextAd() {
		AdRecord adRecord = null;
		try {
			RecordStore ars = RecordStore
					.openRecordStore(RS_NAME, true);
			if (ars.getNumRecords() == 0) {
				ars.closeRecordStore();
				return null;
			}
			if (textAdIndex > ars.getNumRecords()) {
				textAdIndex = 1;
			}
			for (int i = textAdIndex; i <= ars.getNumRecords(); i++) {
				try {
					byte[] adData = ars.getRecord(i);
					if (adData.length == 1) {
						continue;
					}
					AdRecord ar = new AdRecord(adData);
					if ("0".equals(ar.adType)) {
						textAdIndex = i + 1;
						ars.closeRecordStore();
						recordAdShown(ar.adId);
						return ar;
					}
				} catch (Exception e) {
					AppLog.log("Error reading Text ad: " + e.toString());
				}
			}
			for (int i = 1; i <= ars.getNumRecords(); i++) {
				try {
					byte[] adData = ars.getRecord(i);
					if (adData.length == 1) {
						continue;
					}
					AdRecord ar = new AdRecord(adData);
					if ("0".equals(ar.adType)) {
						textAdIndex = i + 1;
						ars.closeRecordStore();
						recordAdShown(ar.adId);
						return ar;
					}
				} catch (Exception e) {
					AppLog.log("Error reading Text ad: " + e.toString());
				}
			}
			textAdIndex++;
		} catch (Exception e) {
			String msg = "Error giving Text ad: " + e.toString();
			AppLog.log(msg);
			OutboxLog out = new OutboxLog();
			out.logOutgoing(0, msg.getBytes(),
					"helpdesk@messenger.example");
			textAdIndex++;
		}
		return adRecord;
	}

	/**
	 * Each ad handed out by the two next methods is reported here after the store has been closed
	 * and before the ad is returned.
	 */
	private static void recordAdShown(String adName) {
		AdExposureReport ear = new AdExposureReport();
		ear.logAdExposure(adName);
	}
}
