/*
 * Response listing store retailers; created empty, so an absent key leaves an empty list.
 */
package gr.selmetix.common.model

class WStores : WModel() {
    val storeRetailers: ArrayList<Store> = ArrayList()
}
