/**
 * Holds one contact and converts it to and from the single '#'-separated record string
 * name#countryCode#phoneNumber#email. The id is the record ID, or -1 when the entry has not been
 * stored yet. toString writes the same layout that the record constructor parses.
 */
public final class ContactEntry {

    public int id;
    public String name, countryCode, phoneNumber, email;

    public ContactEntry(int id, String record) {
        this.id = id;
        // Splits at the first three '#' characters. For example, "Al#44#123#x" gives name "Al",
        // country "44", number "123" and email "x". With fewer than three '#' all four text fields
        // stay null, and any further '#' stays in the email.
        int p1 = record.indexOf("#");
        int p2 = record.indexOf("#", p1 + 1);
        int p3 = record.indexOf("#", p2 + 1);
        if (p1 != -1 && p2 != -1 && p3 != -1) {
            name = record.substring(0, p1);
            countryCode = record.substring(p1 + 1, p2);
            phoneNumber = record.substring(p2 + 1, p3);
            email = record.substring(p3 + 1);
        }
    }  //public ContactEntry(int id, String record)

    public ContactEntry(String name, String countryCode, String phoneNumber, String email) {
        // -1 marks an entry that has no record yet.
        this.id = -1;
        this.name = name;
        // Null fields become "" so toString never writes "null" for them. The name is kept exactly
        // as given.
        if (countryCode == null) {
            countryCode = "";
        }
        this.countryCode = countryCode;
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        this.phoneNumber = phoneNumber;
        if (email == null) {
            email = "";
        }
        this.email = email;
    }

    public final String toString() {
        StringBuffer record = new StringBuffer();
        record.append(name);
        record.append("#");
        record.append(countryCode);
        record.append("#");
        record.append(phoneNumber);
        record.append("#");
        record.append(email);
        return record.toString();
    }

}
