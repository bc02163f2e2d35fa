// Stand-in for Google+ People: only the result type of a people load, which callers may listen for.
package com.google.android.gms.plus;

public interface People {

    interface LoadPeopleResult {
    }
}
