package br.com.jaldetix.aurorautils.libs.mariadb.util.constants;

/** enum for {@link java.sql.DatabaseMetaData#getCatalogTerm} */
public enum CatalogTerm {
  // Catalog & Schema
  UseCatalog,
  // Schema only
  UseSchema
}
