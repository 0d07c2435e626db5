package cn.com.brivotia.netsign.manager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class used to manage the Channel Id. Because there are many types of
 * Channel, the Channel Id should be unique in all channels. There are two class
 * of ChannelId. Built-In Channel IDs for system channel Runtime Channel ID for
 * ServiceChannel
 *
 */
public class IdentifyManager {

	// Built-In Channel ID

	public static final int MANAGEMENT_CHANNEL_ID = 1;

	/**
	 * Built-in ids sit below MIN_BUSINESS_CHANNEL_ID, which keeps them apart from generated ids.
	 */
	public static final int SYSTEMINFO_CHANNEL_ID = 2;

	public static final int P10REQUEST_CHANNEL_ID = 3;

	public static final int DOWNLOADCRL_CHANNEL_ID = 4;

	// Min Runtime Channel ID
	public static final int MIN_BUSINESS_CHANNEL_ID = 10;

	// Channel Name

	public static final String MANAGEMENT_CHANNEL = "Management Channel";

	public static final String SYSTEM_INFO_CHANNEL = "System Info Channel";

	public static final String P10_REQUEST_CHANNEL = "P10 Request Channel";

	public static final String DOWNLOAD_CRL_CHANNEL = "Download Crl Channel";

	private static ArrayList idList = new ArrayList();

	private static ArrayList dcNameList = new ArrayList();

	public synchronized static void registerId(int id)
			throws IdentifyException {
		// An id may be registered only once across all channel types.
		if (idList.contains(new Integer(id)))
			throw new IdentifyException("The Channel Id \"" + id
					+ "\" has been used by other NetSign Server");
		idList.add(new Integer(id));
	}

	public synchronized static void removeId(int id) throws IdentifyException {
		try {
			if (!idList.remove(new Integer(id))) {
				throw new IdentifyException("The Channel Id \"" + id
						+ "\" do not Exist");
			}

		} catch (UnsupportedOperationException unsp) {
			throw new IdentifyException(unsp);
		}
	}

	/**
	 * Returns one past the highest registered id, or 10 when none are registered; for example, {1,
	 * 4, 12} gives 13. The id is not reserved, so the caller must still call registerId.
	 */
	public synchronized static int generateId() {

		// if the id List is empty, return MIN_BUSINESS_CHANNEL_ID
		if (idList.size() == 0) {
			return MIN_BUSINESS_CHANNEL_ID;
		}

		// sort the idList, so the last element of the idList is the biggest
		// id.
		Collections.sort(idList);
		// This relies on the sort above, so the last element is the largest id.
		Integer currentId = (Integer) idList.get(idList.size() - 1);
		// get the int value of the biggest id and move it up by one
		return currentId.intValue() + 1;
	}

	/**
	 * Names are case-sensitive, because List.contains uses equals.
	 */
	public synchronized static void registerDCName(String name)
			throws IdentifyException {
		if (dcNameList.contains(name))
			throw new IdentifyException("The Name \"" + name
					+ "\" has been used by other Download Crl Server");
		dcNameList.add(name);
	}

	public synchronized static void removeDCName(String name)
			throws IdentifyException {
		try {
			if (!dcNameList.remove(name)) {
				throw new IdentifyException("The Name \"" + name
						+ "\" do not exist");
			}

		} catch (UnsupportedOperationException unsp) {
			throw new IdentifyException(unsp);
		}
	}

}
