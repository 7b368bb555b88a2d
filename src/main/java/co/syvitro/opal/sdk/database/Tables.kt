package co.syvitro.opal.sdk.database

/**
 * Marks the classes that own tables of the SDK's database.
 */
interface Tables
