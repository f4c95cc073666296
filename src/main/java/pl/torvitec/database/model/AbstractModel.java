/*
 * Base for stored models, holding a key pk that is null until saved, a version, a cloud key and
 * flags. The string constants hold the field names, and TableResolver compares column names to PK.
 * migratePkFrom and transformToNewModel move or clear the key and version, so a model can take
 * over another's stored identity or count as unsaved again.
 */
package pl.torvitec.database.model;

public abstract class AbstractModel {

	public final static String PK = "pk";
	public final static String VERSION = "version";
	public final static String CLOUD_PK = "cloudPk";
	public final static String SYNCED = "cloudSynced";
	public final static String CACHED = "fromCache";

	private Long pk = null;
	@NotSync
	private Long cloudPk = null;
	private long version = 0;
	@NotSync
	private boolean cloudSynced = false;
	@Hidden
	private boolean fromCache = false;

	public Long getPk() {
		return pk;
	}

	public Long getCloudPk() {
		return cloudPk;
	}

	public Long getVersion() {
		return version;
	}

	public Boolean isCloudSynced() {
		return cloudSynced;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public Boolean isSaved() {
		return pk != null;
	}

	/**
	 * Returns false and changes nothing when source has no pk; otherwise source ends with pk null
	 * and version 0.
	 */
	public boolean migratePkFrom(AbstractModel source) {
		boolean migrated;
        if(source.getPk() != null) {
			this.pk = source.getPk();
			this.version = source.getVersion();
			source.pk = null;
			source.version = 0L;
            migrated = true;
        } else {
			migrated = false;
        }
		return migrated;
	}

	public void transformToNewModel() {
		if(this.pk != null) {
			this.pk = null;
			this.version = 0;
		}
	}
}
