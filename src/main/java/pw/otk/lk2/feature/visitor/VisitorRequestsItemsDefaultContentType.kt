package pw.otk.lk2.feature.visitor

// Fallback for the items() lambdas: yields null for any item.
internal val VisitorRequestsItemsDefaultContentType: (Any?) -> Nothing? = { null }
