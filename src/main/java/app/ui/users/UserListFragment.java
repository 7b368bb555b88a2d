package app.ui.users;

import java.util.regex.Pattern;

/**
 * Holds the number pattern that FUP reads (the list screen itself is not in the tree).
 */
public class UserListFragment {

    /** A decimal number, with a dot or a comma as the decimal mark. */
    public static final Pattern pattern = Pattern.compile("\\d+(?:[.,]\\d+)?");
}
