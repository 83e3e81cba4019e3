/*
 * Converts UserRole to and from a plain string, writing its raw value and reading it back through
 * UserRole.from.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UserRoleSerializer : KSerializer<UserRole> {
    override val descriptor: SerialDescriptor =
        String.serializer().descriptor

    /**
     * An unrecognized string such as "guest" decodes to Unknown instead of raising an error.
     */
    override fun deserialize(decoder: Decoder): UserRole =
        UserRole.from(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: UserRole) {
        encoder.encodeString(value.raw)
    }
}
