/*
 * Maps EntryRequestStatus to a bare string of its raw value and reads it back through from, so
 * unrecognized strings become Unknown.
 */
package pw.otk.lk2.data.cars

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object EntryRequestStatusSerializer : KSerializer<EntryRequestStatus> {
    /**
     * Reuses String's descriptor, so formats treat the status as a primitive string.
     */
    override val descriptor: SerialDescriptor =
        String.serializer().descriptor

    /**
     * A round trip of an unrecognized string such as "archived" yields "unknown".
     */
    override fun deserialize(decoder: Decoder): EntryRequestStatus =
        EntryRequestStatus.from(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: EntryRequestStatus) {
        encoder.encodeString(value.raw)
    }
}
