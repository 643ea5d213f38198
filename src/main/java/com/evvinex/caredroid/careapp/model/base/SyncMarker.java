package com.evvinex.caredroid.careapp.model.base;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A container that stores, for many different kinds of synchronization, the time of the last sync that was done
 */
public final class SyncMarker extends BaseModel {

    /**
     * Sync times for a single connector type, one marker for each entity.
     */
    public static final class ConnectorMarker {

        @SerializedName("markers")
        public List<EntityMarker> mMarkers;

        @SerializedName("type")
        public int                 mType;

        public ConnectorMarker(int inType, List<EntityMarker> inNewArrayList) {
                        mType = inType;
                        mMarkers = inNewArrayList;
                    }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("ConnectorMarker [");
            b.append("mType=").append(mType).append(", mMarkers=").append(mMarkers).append("]");
            return b.toString();
        }

    }

    /**
     * Time in milliseconds of the last update for a single entity id.
     */
    public static final class EntityMarker {

        @SerializedName("entity_id")
        public long mEntityId;

        @SerializedName("last_update")
        public long mLastUpdate;

        public EntityMarker(long inEntityId, long inLastUpdate) {
                        this.mEntityId = inEntityId;
                        mLastUpdate = inLastUpdate;
                    }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("Marker [");
            b.append("mEntityId=").append(mEntityId).append(", mLastUpdate=").append(mLastUpdate).append("]");
            return b.toString();
        }
    }

    @SerializedName("last_connector_sync")
    public List<ConnectorMarker> mLastConnectorSync;

    @SerializedName("last_full_sync")
    public long mLastFullSync = 0;
    @SerializedName("last_full_sync_for_person")
    public List<EntityMarker> mLastFullSyncForPerson;

    /**
     * Uses the internal-type factory, unlike the other models; serialize must use the same one.
     */
    public static SyncMarker deserialize(String inStringValue) {
        Object deserialized = GsonFactory.getInternalTypeFactory().fromJson(inStringValue, (Type) SyncMarker.class);
        return Primitives.wrap(SyncMarker.class).cast(deserialized);
    }

    /**
     * Returns the first marker whose id matches, or null if none matches or the list is null.
     */
    private EntityMarker findEntityMarkerById(List<EntityMarker> inMarkers, long inId) {
        if (inMarkers != null) {
            for (EntityMarker m : inMarkers) {
                if (m.mEntityId == inId) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Always returns a live list. It adds an empty ConnectorMarker on first use, so even a read
     * changes this object.
     */
    private List<EntityMarker> getMarkersForConnectorType(int inType) {
        initializeArraysIfNeeded();
        List<EntityMarker> ret = null;
        for (ConnectorMarker marker : mLastConnectorSync) {
            if (marker.mType == inType) {
                ret = marker.mMarkers;
                break;
            }
        }
        // The new list is shared with the added ConnectorMarker, so adding to it later updates
        // mLastConnectorSync.
        if (ret == null) {
            ret = new ArrayList<>();
            mLastConnectorSync.add(new ConnectorMarker(inType, ret));
        }
        return ret;
    }

    /**
     * Gson leaves missing JSON arrays null, so every accessor calls this first.
     */
    private void initializeArraysIfNeeded() {
        if (mLastFullSyncForPerson == null) {
            mLastFullSyncForPerson = new ArrayList<>();
        }
        if (mLastConnectorSync == null) {
            mLastConnectorSync = new ArrayList<>();
        }
    }

    /**
     * @param inConnectorType
     *            the type of the connector
     * @param inPersonId
     *            the person id
     * @return the time in ms of the last successful synchronization for inConnectorType
     */
    public long getLastConnectorSync(int inConnectorType, long inPersonId) {
        // Returns 0 when nothing is recorded, which callers can treat as "never synced". It also
        // creates an empty entry for the connector type.
        List<EntityMarker> markers = getMarkersForConnectorType(inConnectorType);
        EntityMarker marker = findEntityMarkerById(markers, inPersonId);
        return marker != null ? marker.mLastUpdate : 0;
    }

    /**
     * @return the time in ms of the last successful full synchronization
     */
    public long getLastFullSync() {
        return mLastFullSync;
    }

    /**
     * @param inPersonId
     *            the person id
     * @return the time in ms of the last successful full synchronization for inPersonId
     */
    public long getLastFullSyncForPerson(long inPersonId) {
        initializeArraysIfNeeded();
        long ltime = 0;
        EntityMarker marker = findEntityMarkerById(mLastFullSyncForPerson, inPersonId);
        if (marker != null) {
            ltime = marker.mLastUpdate;
        }
        return ltime;
    }

    /**
     * @param inFullSync
     *            the connector marker
     * @param inPersonId
     *            the person id
     * @return the time in ms of the last successful synchronization for inFullSync and inPersonId
     */
    public long getLastSyncForConnectorMarker(ConnectorMarker inFullSync, long inPersonId) {
        // inFullSync must not be null. Its own marker list may be null, which gives 0.
        initializeArraysIfNeeded();
        long ltime = 0;
        EntityMarker marker = findEntityMarkerById(inFullSync.mMarkers, inPersonId);
        if (marker != null) {
            ltime = marker.mLastUpdate;
        }
        return ltime;
    }

    /**
     * Returns the live list, so changes made by the caller are kept and serialized.
     */
    public List<ConnectorMarker> getLastSyncedConnectorMarkers() {
        initializeArraysIfNeeded();
        return mLastConnectorSync;
    }

    public String serialize() {
        return GsonFactory.getInternalTypeFactory().toJson(this, SyncMarker.class);
    }

    /**
     * Update the last synchronization time for the connector with id inConnectorType concerning the entity with an id
     * inEntityId
     *
     * @param inConnectorType
     *            the type of the connector
     * @param inEntityId
     *            the entity id
     */
    public void setLastConnectorSync(int inConnectorType, long inEntityId) {
        // Creates a marker the first time an entity is seen and overwrites its time on later
        // calls, so each id appears at most once.
        List<EntityMarker> markers = getMarkersForConnectorType(inConnectorType);
        EntityMarker marker = findEntityMarkerById(markers, inEntityId);
        long now = System.currentTimeMillis();
        if (marker == null) {
            markers.add(new EntityMarker(inEntityId, now));
        } else {
            marker.mLastUpdate = now;
        }
    }

    /**
     * Update the time of last full synchronization
     */
    public void setLastFullSync() {
        mLastFullSync = System.currentTimeMillis();
    }

    /**
     * Update the time of last full synchronization for the person with an id inPersonId
     *
     * @param inPersonId
     *            the person id
     */
    public void setLastFullSyncForPerson(long inPersonId) {
        // Same create-or-overwrite rule as setLastConnectorSync, applied to the per-person list.
        initializeArraysIfNeeded();
        long now = System.currentTimeMillis();
        EntityMarker marker = findEntityMarkerById(mLastFullSyncForPerson, inPersonId);
        if (marker == null) {
            mLastFullSyncForPerson.add(new EntityMarker(inPersonId, now));
        } else {
            marker.mLastUpdate = now;
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("SyncMarkers{");
        b.append("mLastFullSync=").append(mLastFullSync).append(", mLastFullSyncForPerson=")
                .append(mLastFullSyncForPerson).append(", mLastConnectorSync=").append(mLastConnectorSync).append('}');
        return b.toString();
    }

}
