/*
 * Loads organizations page by page and defines the decoded record type and its serializers.
 * loadOrganizations refreshes the access token through AuthManager and then requests nextUrl with
 * an OrganizationListCallback. That callback appends each decoded page to organizations, moves
 * nextUrl to the page's next link and calls loadOrganizations again until the last page.
 * OrganizationData is read from JSON by the serializer below, which requires all four keys. Role
 * is read by name through its EnumDescriptor. Equality of OrganizationData ignores autoTopUp.
 */
package app.organization;

import android.content.Context;

import urls.AccountUrls;
import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.prefs.AppPreferences;
import app.tasks.PathUtils;

import com.gardelio.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.EnumDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

import okhttp3.Callback;

public final class OrganizationList {

    /**
     * Needed for the token refresh done before every page request.
     */
    public final Context context;

    /**
     * Starts at the first page URL, and OrganizationListCallback overwrites it with each page's
     * next link. Nothing here resets it, so after a full load it still holds the last page's URL.
     */
    public String nextUrl;

    public OrganizationList(Context context) {
        this.context = context;
        this.nextUrl = AccountUrls.ORGANIZATIONS_URL;
        this.organizations = new ArrayList<>();
    }

    /**
     * Shared across all pages of a load. It is never cleared here, so every page request appends
     * to the same list that reply finally receives.
     */
    public final List<OrganizationList.OrganizationData> organizations;

    /**
     * Each call fetches only nextUrl. Later pages are requested by OrganizationListCallback
     * calling this method again with the same reply, so reply runs once per full load or error,
     * not once per page.
     */
    public void loadOrganizations(
            Function2<? super List<OrganizationData>, ? super Integer, Unit> reply) {
        Callback callback = new OrganizationListCallback(reply, this);

        AuthManager.INSTANCE.refreshAccessToken(
                context,
                new RequestCallbacks(this.nextUrl, callback)
        );
    }

    /**
     * Each constant carries a string resource id for its display label. On the wire a role is its
     * constant name, matched through the descriptor's element list.
     */
    @Serializable
    public enum Role {
        OWNER(R.string.account_organization_role_owner),
        MANAGER(R.string.account_organization_role_manager),
        EDITOR(R.string.account_organization_role_editor),
        READER(R.string.account_organization_role_reader);

        private final int resourceId;

        public int getResourceId() {
            return resourceId;
        }

        Role(int resourceId) {
            this.resourceId = resourceId;
        }

        /**
         * The serializer comes through a lazy delegate, not a direct field.
         */
        public static final RoleCompanion Companion = new RoleCompanion();

        public static final class RoleCompanion {
            private RoleCompanion() {
            }

            public KSerializer<app.organization.OrganizationList.Role> serializer() {
                return (KSerializer) cachedSerializerDelegate.getValue();
            }
        }

        /**
         * PUBLICATION mode may run the provider more than once under contention, but the provider
         * always returns the same RoleSerializer singleton, so every caller gets one instance.
         */
        private static final Lazy<KSerializer<Object>> cachedSerializerDelegate =
                LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, RoleSerializerProvider.instance);

        public static final class RoleSerializer implements GeneratedSerializer {
            public static final app.organization.OrganizationList.Role.RoleSerializer instance;

            @Override
            public KSerializer<?>[] childSerializers() {
                return new KSerializer[]{IntSerializer.INSTANCE};
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public Object deserialize(Decoder decoder) {
                app.organization.OrganizationList.Role[] values =
                        app.organization.OrganizationList.Role.values();
                // decodeEnum yields the index of the matching descriptor element, for example
                // "EDITOR" gives 2, which selects values()[2]. This only works while the
                // addElement order below matches the declaration order of the constants.
                return values[decoder.decodeEnum(descriptor)];
            }

            @Override
            public void serialize(Encoder encoder, Object value) {
                // The ordinal selects the descriptor element whose name Json writes, for example
                // MANAGER gives 1, written as "MANAGER".
                encoder.encodeEnum(descriptor, ((app.organization.OrganizationList.Role) value).ordinal());
            }

            static {
                instance = new app.organization.OrganizationList.Role.RoleSerializer();
                // The serial name only identifies this descriptor to the format. The count 4 must
                // equal the number of elements added below.
                EnumDescriptor enumDescriptor =
                        new EnumDescriptor("com.gardelio.cloud.organization.OrganizationHandler.Role", 4);
                enumDescriptor.addElement("OWNER", false);
                enumDescriptor.addElement("MANAGER", false);
                enumDescriptor.addElement("EDITOR", false);
                enumDescriptor.addElement("READER", false);
                descriptor = enumDescriptor;
            }

            public static final EnumDescriptor descriptor;
        }
    }

    /**
     * Maps JSON keys to fields as listed in the serializer's descriptor: uuid, company_name, role
     * and auto_topup_store_product.
     */
    @Serializable
    public static final class OrganizationData {
        public final String uuid;
        public final String companyName;
        public final Role role;
        public final Boolean autoTopUp;

        // Used by the serializer; bit i of seenMask is set when field i was present in the input.
        public OrganizationData(int seenMask, String uuid, String companyName,
                app.organization.OrganizationList.Role role, Boolean autoTopUp) {
            // 15 is the four low bits, one per field. For example, input without role gives 1|2|8
            // = 11, and 11 & 15 != 15, so throwMissingFieldException reports the missing element
            // and throws. The throw null after it is never reached. autoTopUp may be null but its
            // key is still required.
            if (15 != (seenMask & 15)) {
                PluginExceptionsKt.throwMissingFieldException(seenMask, 15, OrganizationDataSerializer.descriptor);
                throw null;
            }
            this.uuid = uuid;
            this.companyName = companyName;
            this.role = role;
            this.autoTopUp = autoTopUp;
        }

        /**
         * Only companyName and role are checked, so uuid and autoTopUp may be null.
         */
        public OrganizationData(String uuid, String companyName,
                app.organization.OrganizationList.Role role, Boolean autoTopUp) {
            Intrinsics.checkNotNullParameter(companyName, "companyName");
            Intrinsics.checkNotNullParameter(role, "role");
            this.uuid = uuid;
            this.companyName = companyName;
            this.role = role;
            this.autoTopUp = autoTopUp;
        }

        public static final OrganizationData.OrganizationDataCompanion Companion = new OrganizationData.OrganizationDataCompanion();

        public static final class OrganizationDataCompanion {
            private OrganizationDataCompanion() {
            }

            /**
             * Returns the singleton directly, unlike Role, whose serializer is lazy.
             */
            public final KSerializer<app.organization.OrganizationList.OrganizationData> serializer() {
                return app.organization.OrganizationList.OrganizationData.OrganizationDataSerializer.instance;
            }
        }

        public static final class OrganizationDataSerializer
                implements GeneratedSerializer<app.organization.OrganizationList.OrganizationData> {
            public static final OrganizationData.OrganizationDataSerializer instance;

            @Override
            public KSerializer<?>[] childSerializers() {
                // The order must match the descriptor indexes 0 to 3. The Boolean is wrapped as
                // nullable so that a JSON null is accepted for it.
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                return new KSerializer[]{stringSerializer, stringSerializer,
                        app.organization.OrganizationList.Role.RoleSerializer.instance,
                        BuiltinSerializersKt.getNullable(BooleanSerializer.INSTANCE)};
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public app.organization.OrganizationList.OrganizationData deserialize(Decoder decoder) {
                CompositeDecoder input = decoder.beginStructure(descriptor);
                String uuid = null;
                String companyName = null;
                app.organization.OrganizationList.Role role = null;
                Object autoTopUp = null;
                int seenMask = 0;

                // Json does not decode sequentially, so JSON input takes the loop below, where
                // keys may come in any order.
                if (input.decodeSequentially()) {
                    // The format guarantees all elements in declaration order.
                    uuid = input.decodeStringElement(descriptor, 0);
                    companyName = input.decodeStringElement(descriptor, 1);
                    role = (app.organization.OrganizationList.Role) input.decodeSerializableElement(descriptor, 2, app.organization.OrganizationList.Role.RoleSerializer.instance, null);
                    autoTopUp = input.decodeNullableSerializableElement(descriptor, 3, BooleanSerializer.INSTANCE, null);
                    seenMask = 15;
                } else {
                    boolean reading = true;

                    while (reading) {
                        // Returns -1 at the end of the object. With ignoreUnknownKeys set, Json
                        // skips unknown keys itself, so only the indexes 0 to 3 reach the switch.
                        int index = input.decodeElementIndex(descriptor);
                        switch(index) {
                            case -1:
                                reading = false;
                                break;
                            case 0:
                                // A repeated key is decoded again, and the later value wins.
                                uuid = input.decodeStringElement(descriptor, index);
                                seenMask |= 1;
                                break;
                            case 1:
                                companyName = input.decodeStringElement(descriptor, index);
                                seenMask |= 2;
                                break;
                            case 2:
                                role = input.decodeSerializableElement(descriptor, index, app.organization.OrganizationList.Role.RoleSerializer.instance, role);
                                seenMask |= 4;
                                break;
                            case 3:
                                seenMask |= 8;
                                autoTopUp = input.decodeNullableSerializableElement(descriptor, index, BooleanSerializer.INSTANCE, autoTopUp);
                                break;
                            default:
                                throw new UnknownFieldException(index);
                        }
                    }
                }

                input.endStructure(descriptor);
                // The mask check in the constructor rejects the object here if any key was absent.
                return new app.organization.OrganizationList.OrganizationData(seenMask, uuid, companyName, role, (Boolean) autoTopUp);
            }

            @Override
            public void serialize(Encoder encoder, app.organization.OrganizationList.OrganizationData value) {
                CompositeEncoder output = encoder.beginStructure(descriptor);
                // All four elements are always written, and autoTopUp is written as JSON null when
                // it is null.
                output.encodeStringElement(descriptor, 0, value.uuid);
                output.encodeStringElement(descriptor, 1, value.companyName);
                output.encodeSerializableElement(descriptor, 2, app.organization.OrganizationList.Role.RoleSerializer.instance, value.role);
                output.encodeNullableSerializableElement(descriptor, 3, BooleanSerializer.INSTANCE, value.autoTopUp);
                output.endStructure(descriptor);
            }

            static {
                instance = new OrganizationData.OrganizationDataSerializer();
                PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.gardelio.cloud.organization.OrganizationHandler.OrganizationData", instance, 4);
                desc.addElement("uuid", false);
                desc.addElement("company_name", false);
                desc.addElement("role", false);
                desc.addElement("auto_topup_store_product", false);
                descriptor = desc;
            }

            public static final PluginGeneratedSerialDescriptor descriptor;
        }


        public final void open(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Hands this organization and the given context to AppPreferences.saveOrganization.
            AppPreferences.INSTANCE.saveOrganization(this, context);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            try {
                // A non-OrganizationData argument fails the cast, and the catch turns that into
                // false.
                app.organization.OrganizationList.OrganizationData other =
                        (app.organization.OrganizationList.OrganizationData) obj;
                // autoTopUp is left out, so two records that differ only in it are equal.
                return Intrinsics.areEqual(other.uuid, uuid)
                        && Intrinsics.areEqual(other.companyName, companyName)
                        && other.role == role;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // A null uuid contributes 0. For example, a uuid with hash 5 gives 155 before
            // companyName is folded in.
            int result = (uuid == null ? 0 : uuid.hashCode()) * 31;
            int withName = PathUtils.appendHash(companyName, result, 31);
            // An enum's hashCode is its identity hash, so this value can differ between process
            // runs and should not be stored.
            result = (role.hashCode() + withName) * 31;
            // autoTopUp is not part of equals, so it does not contribute here.
            return result;
        }

        @Override
        public String toString() {
            return "OrganizationData(uuid="
                    + uuid
                    + ", companyName="
                    + companyName
                    + ", role="
                    + role
                    + ", autoTopUp="
                    + autoTopUp
                    + ')';
        }

    }
}
