// Stand-in for Google Play services (sign-in can't be had here).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
	public static final String API = "plus";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();

	private static String accountName;
	private static Person person;

	// Set by a run or a test: the Google account and person that connect() signs in (null: none).
	public static void setSignedIn(String accountName, Person person) {
		Plus.accountName = accountName;
		Plus.person = person;
	}

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			return accountName;
		}
	}

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return person;
		}
	}
}
