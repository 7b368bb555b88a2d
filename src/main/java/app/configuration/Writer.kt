/*
 * A single suspending insert, which both ConfigurationDao and UserDao extend.
 */
package app.configuration

interface Writer<T> {

    suspend fun insert(item: T)
}
