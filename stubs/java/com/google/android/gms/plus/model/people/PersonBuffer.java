// Stand-in for Google Play services' PersonBuffer: the people a load answered, readable until closed.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
    private List<Person> mPeople;

    public PersonBuffer(List<Person> people) {
        mPeople = new ArrayList<Person>(people);
    }

    public int getCount() {
        return mPeople.size();
    }

    public Person get(int position) {
        return mPeople.get(position);
    }

    public void close() {
        mPeople = new ArrayList<Person>();
    }
}
