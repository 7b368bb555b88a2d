/*
 * A DialogFragment subclass that adds nothing of its own.
 */
package app.dialog;

public class LegacyFragment extends androidx.fragment.app.DialogFragment {
}
