// Stand-in for androidx.databinding.DataBinderMapperImpl, the class the data-binding generator
// writes into the app: the app module's mapper (with its dependencies), used by DataBindingUtil.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new org.zalvario.games.longnards.DataBinderMapperImpl());
    }
}
