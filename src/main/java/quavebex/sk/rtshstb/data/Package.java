/*
 * Holds a package's id, name and validity bounds as strings, and turns the yyyy-MM-dd date strings
 * into dd.MM.yyyy text, with placeholders for a missing start or end.
 */
package quavebex.sk.rtshstb.data;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Package {

    public int id;
    public String name;
    public String validFrom;
    public String validTo;
    public String validFromTime;
    public String validToTime;

    public Package(){

    }

    public String validFromString(){
        String dateFrom = null;
        SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        SimpleDateFormat formatTo = new SimpleDateFormat("dd.MM.yyyy",
                Locale.getDefault());
        // The text "null" counts as missing and gives "-". SimpleDateFormat.parse reads from the
        // start and is lenient, so trailing text is ignored and out-of-range fields roll over; an
        // unparsable string logs its stack trace and yields null.
        if (validFrom == null || "null".equals(validFrom)){
            dateFrom = "-";
        }
        else {
            try {
                Date from = formatFrom.parse(validFrom);
                dateFrom = formatTo.format(from);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return dateFrom;
    }

    public String validToString(){
        String dateTo = null;
        SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        SimpleDateFormat formatTo = new SimpleDateFormat("dd.MM.yyyy",
                Locale.getDefault());

        // A missing end shows the default locale's infinity symbol instead of "-"; a failed parse
        // yields null, as in validFromString.
        if (validTo == null || "null".equals(validTo)){
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
            dateTo = symbols.getInfinity();
        }
        else {
            try {
                Date to = formatFrom.parse(validTo);
                dateTo = formatTo.format(to);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return dateTo;
    }

}
