/*
 * Serializable record of one library: artifact, name, license and their links.
 */
package gr.selmetix.common.model;

import java.io.Serializable;

public class Library implements Serializable {
    public String artifact;
    public String license;
    public String licenseUrl;
    public String name;
    public String url;
}
