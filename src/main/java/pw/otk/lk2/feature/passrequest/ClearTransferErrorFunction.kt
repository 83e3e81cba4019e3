package pw.otk.lk2.feature.passrequest

/**
 * Bound reference, so calling the returned lambda clears the error on this view model instance.
 */
internal fun clearTransferErrorAction(viewModel: PassTransferViewModel): () -> Unit =
    viewModel::clearTransferError
