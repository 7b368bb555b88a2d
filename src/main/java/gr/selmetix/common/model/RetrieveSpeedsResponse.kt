/*
 * Holds a coordinate list, a URL and per-technology speed entries; each Technology gives download
 * and upload figures as a class, a color, a numeric speed, formatted text and a list of supported
 * technologies.
 */
package gr.selmetix.common.model

import java.util.ArrayList

class RetrieveSpeedsResponse: WModel(){

    var coordinates: ArrayList<LatLngPoint>? = null
    var technologies: ArrayList<Technology>? = null
    var url: String? = null

    /**
     * Being inner, each Technology holds a reference to its enclosing RetrieveSpeedsResponse.
     */
    inner class Technology : WModel(){
        var technologyName: String? = null
        var areaSupportsTechnology: Boolean? = false
        var downloadClass: String? = null
        var downloadClassColor: String? = null
        var downloadSpeed: Double? = 0.0
        var downloadSpeedFormatted: String? = null
        var downloadSupportedTechnologies: ArrayList<String>? = null
        var uploadClass: String? = null
        var uploadClassColor: String? = null
        var uploadSpeed: Double? = 0.0
        var uploadSpeedFormatted: String? = null
        var uploadSupportedTechnologies: ArrayList<String>? = null
    }
}
