/*
 * Plain data holder for an account's personal details, anonymity flag, locality and guest ids, and
 * its packages; callers fill the public fields after construction.
 */
package quavebex.sk.rtshstb.data;

import java.util.ArrayList;

public class Account {

    public String identifier;
    public String name;
    public String phone;
    public String email;
    public String birthDate;
    public String address;
    public String city;
    public String country;
    public String language;
    public boolean anonymous;
    public int localityId;

    public int guestId;
    public ArrayList<Package> packages;

    public Account(){
    }
}
