/*
 * Serializable holder for a list of Library entries in its data field.
 */
package gr.selmetix.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Libraries implements Serializable {

    public ArrayList<Library> data;

}
