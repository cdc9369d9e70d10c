package com.syrerio.das.ordb;

/**
 * Keywords of the query language, all upper case, as the query parser looks them up.
 */
interface IRdbQueryParser
{
  /** The set operators: the parser counts them and stops at them. */
  final static String[] sqlUnionIntersectDifference =
    { "UNION", "INTERSECT", "DIFFERENCE" };

  /** Keywords a query may hold. */
  final static String[] sqlTokensSupported_ =
    { "ORDER", "BY", "ASC", "DESC", "AND", "OR", "UNION", "INTERSECT",
      "DIFFERENCE", "NOT", "LIKE", "ESCAPE", "IN", "BETWEEN", "IS", "NULL" };

  /** Keywords a query may not hold. */
  final static String[] sqlTokensNotSupported_ =
    { "SELECT", "FROM", "WHERE", "GROUP", "HAVING", "JOIN", "EXCEPT", "MINUS",
      "ALL", "DISTINCT", "INSERT", "UPDATE", "DELETE", "CREATE", "DROP",
      "ALTER", "INTO", "VALUES" };
}
