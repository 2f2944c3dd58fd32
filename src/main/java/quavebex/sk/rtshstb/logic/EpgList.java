/*
 * Keeps Epg objects in the order they were added and finds one by its date string.
 */
package quavebex.sk.rtshstb.logic;

import java.util.ArrayList;

public class EpgList {

    private ArrayList<Epg> epgs;

    public EpgList() {
        epgs = new ArrayList<>();
    }

    public void add(Epg epg) {
        epgs.add(epg);
    }

    /**
     * Scans in order and returns the first match, so if a date was added twice the earlier entry
     * wins. Returns null when no date matches. The argument must not be null, because equals is
     * called on it.
     */
    public Epg getEpg(String date) {
        for (int i = 0; i < epgs.size(); i++) {
            if (date.equals(epgs.get(i).getDate())) return epgs.get(i);
        }
        return null;
    }
}
