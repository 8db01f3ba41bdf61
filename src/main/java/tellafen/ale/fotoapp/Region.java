/*
 * Plain holder for three long values (regionUser, provinciaUser, comunaUser), each starting at 0
 * and accessed through its getter and setter.
 */
package tellafen.ale.fotoapp;

public class Region {
	long regionUser = 0;
	long provinciaUser = 0;
	long comunaUser = 0;
	
	public Region() {
	}

	public long getProvinciaUser() {
		return provinciaUser;
	}

	public void setProvinciaUser(long provinciaUser) {
		this.provinciaUser = provinciaUser;
	}

	public long getRegionUser() {
		return regionUser;
	}

	public void setRegionUser(long regionUser) {
		this.regionUser = regionUser;
	}

	public long getComunaUser() {
		return comunaUser;
	}

	public void setComunaUser(long comunaUser) {
		this.comunaUser = comunaUser;
	}

	
}
