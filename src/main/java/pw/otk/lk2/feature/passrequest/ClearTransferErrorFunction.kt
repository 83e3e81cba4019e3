package pw.otk.lk2.feature.passrequest

/**
 * Bound reference, so calling the returned lambda clears the error on this receiver instance.
 */
internal fun clearTransferErrorAction(receiver: PassTransferViewModel): () -> Unit =
    receiver::clearTransferError
