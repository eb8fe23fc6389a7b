/*
 * Holds one contact as plain strings plus three phone-number lists. The scalar fields have plain
 * accessors. The lists have no setters, so callers record numbers by adding to the list each
 * getter returns, which is this object's own list. Being Serializable, the whole object, lists
 * included, travels as one value.
 */
package android.syncml.pim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact read from a scanned vCard (ScanUtil), shown by ScanPersonalInfoActivity, which gets it
 * as the serializable extra "entity". Addresses come as their vCard components and are kept as one
 * line, the non-empty components joined by spaces in the order given.
 */
public class VCardEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userName;
    private String org;
    private String role;
    private String title;
    private String email;
    private String workfax;
    private String companyaddr;
    private String homeaddr;
    /**
     * Final and created here, so it is never null. getMobile hands out this same list, and the
     * same holds for workTel and homeTel.
     */
    private final List<String> mobile = new ArrayList<String>();
    private final List<String> workTel = new ArrayList<String>();
    private final List<String> homeTel = new ArrayList<String>();

    /**
     * Each component is trimmed, and null or blank ones are skipped, so {" 12 Main St ", null, "",
     * "Springfield"} gives "12 Main St Springfield". A space goes in only before the second and
     * later kept parts, so there is none at either end. Input that is all blank gives "", not
     * null.
     */
    private static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getOrg() { return org; }
    public void setOrg(String org) { this.org = org; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getWorkfax() { return workfax; }
    public void setWorkfax(String workfax) { this.workfax = workfax; }
    public String getCompanyaddr() { return companyaddr; }
    /**
     * Unlike the other setters it takes the raw components and stores only the joined line, so the
     * separate components cannot be read back later.
     */
    public void setCompanyaddr(String[] companyaddr) { this.companyaddr = join(companyaddr); }
    public String getHomeaddr() { return homeaddr; }
    public void setHomeaddr(String[] homeaddr) { this.homeaddr = join(homeaddr); }
    public List<String> getMobile() { return mobile; }
    public List<String> getWorkTel() { return workTel; }
    public List<String> getHomeTel() { return homeTel; }
}
