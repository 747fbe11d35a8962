/*
 * Reads every phone number from the device contacts provider once, on a background AsyncTask, and
 * caches the result for the life of the process. getContacts either hands the cached list to the
 * callback at once, or registers the callback and starts the load. The load's onPostExecute fills
 * the cache, sets the loaded flag and calls each callback still registered. The list is ordered by
 * times contacted, most first, then by display name.
 */
package com.quadero.greeting.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactLoader {

	public interface ICallback {
		public void onContactsReceived(List<ContactNumber> contacts);
	}

	public static final ContactLoader INSTANCE = new ContactLoader();

	/**
	 * Set through load's compareAndSet, so repeated getContacts calls before the load finishes
	 * start at most one background load.
	 */
	private final AtomicBoolean startedLoading = new AtomicBoolean();
	private final AtomicBoolean loaded = new AtomicBoolean();
	private final List<ContactNumber> cachedContacts = new ArrayList<ContactNumber>();
	/**
	 * Callbacks are weak keys, so a callback that nothing else references can be dropped before
	 * the load finishes and is then never called.
	 */
	private final WeakHashMap<ICallback, Boolean> callbacks = new WeakHashMap<ICallback, Boolean>();

	private ContactLoader() {
	}

	/**
	 * Returns true when the callback was invoked synchronously with the cached list, and false
	 * when it was queued for the pending load.
	 */
	public boolean getContacts(Context context, ICallback callback) {
		boolean result;
		if (loaded.get()) {
			callback.onContactsReceived(cachedContacts);
			result = true;
		} else {
			if (!startedLoading.get()) {
				load(context);
			}
			callbacks.put(callback, true);
			result = false;
		}
		return result;
	}

	private void load(final Context context) {
		if (startedLoading.compareAndSet(false, true)) {
			AsyncTask<Void, Void, List<ContactNumber>> contactLoader = new AsyncTask<Void, Void, List<ContactNumber>>() {
				@Override
				protected List<ContactNumber> doInBackground(Void... args) {
					return loadContacts(context);
				}

				@Override
				protected void onPostExecute(List<ContactNumber> result) {
					cachedContacts.addAll(result);
					loaded.set(true);
					for (ICallback callback : callbacks.keySet()) {
						callback.onContactsReceived(cachedContacts);
					}
				}
			};

			contactLoader.execute((Void[]) null);
		}
	}

	private static List<ContactNumber> loadContacts(Context context) {
		List<ContactNumber> contacts = new ArrayList<ContactNumber>();
		// Keyed by number, so when two contact rows share a number, the later row's
		// times-contacted value is used for both in the sort.
		final Map<String, Integer> number2ContactTimes = new HashMap<String, Integer>();

		ContentResolver contentResolver = context.getContentResolver();
		final String[] projectionPhone = { CommonDataKinds.Phone.NUMBER,
				CommonDataKinds.Phone.TYPE,
				CommonDataKinds.Phone.DISPLAY_NAME, Phone.TIMES_CONTACTED };

		Cursor phones = contentResolver.query(Phone.CONTENT_URI,
				projectionPhone, null, null, Phone.DISPLAY_NAME);

		while (phones.moveToNext()) {
			String number = phones.getString(0);
			int type = phones.getInt(1);
			String name = phones.getString(2);
			contacts.add(new ContactNumber(name, number, type));

			int timeContacted = phones.getInt(3);
			number2ContactTimes.put(number, timeContacted);
		}
		phones.close();

		Collections.sort(contacts, new Comparator<ContactNumber>() {
			@Override
			public int compare(ContactNumber lhs, ContactNumber rhs) {
				int lCT = number2ContactTimes.get(lhs.number);
				int rCT = number2ContactTimes.get(rhs.number);
				// Negating the difference sorts in descending order: counts 5 and 2 give diff 3
				// and a return of -3, so the 5-times contact comes first; equal counts fall back
				// to name order.
				int diff = lCT - rCT;
				return diff != 0 ? (-diff) : lhs.displayName
						.compareTo(rhs.displayName);
			}
		});

		return contacts;
	}
}
