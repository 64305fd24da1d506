package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this exact name. It merges the app module's mapper,
 * whose collectDependencies brings in the androidx base adapters and the library modules'
 * mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dortedex.acc.DataBinderMapperImpl());
  }
}
