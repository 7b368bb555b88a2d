package app.dialog;

/**
 * Adds no members of its own; everything comes from its superclass.
 */
public class LegacyFragment extends m.a.a.a.e_2 {
}
