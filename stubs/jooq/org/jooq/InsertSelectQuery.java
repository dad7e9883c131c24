// Stand-in for org.jooq.InsertSelectQuery of the private jOOQ fork: an "insert ... select" query.
// stubs/jooq/OpenJooq.java makes jOOQ 1.6.9's InsertSelectQueryImpl implement it.
package org.jooq;

public interface InsertSelectQuery extends Query {
}
