// Stand-in for Google Play services (sign-in can't be had here).
package com.google.android.gms.plus.model.people;

/**
 * Constructor-set class here; Play services makes Person an interface.
 */
public class Person {
	private String id;
	private String name;
	private int gender;
	private String birthday;

	public Person(String id, String name, int gender, String birthday) {
		this.id = id;
		this.name = name;
		this.gender = gender;
		this.birthday = birthday;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return name;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}
}
