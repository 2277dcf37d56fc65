/*
 * Search-result record for one anchor: an id, nickname, photo, audience, composite score, cheating
 * flag, coordinates, city and wealth. It implements IBaseAnchor by returning anchorId, nickname
 * and photo under the interface's names, so code using the interface sees the same values as the
 * direct getters. The other methods are plain getters and setters, and toString prints every field
 * except city.
 */
package com.jaldezo.wohai.model.search;

public class Anchors implements IBaseAnchor {
		  private long wealth;
		   private long anchorId;
		   private String nickname;
		   private String photo;
		   private int audience;
		   private double composite;
		   /**
		    * Read through isCheating() and written through setIsCheating(), not a
		    * getIsCheating/setCheating pair.
		    */
		   private boolean isCheating;
			private double latitude;
			private double longitude;

			/**
			 * city is not part of toString's output, so text built from it omits the city.
			 */
			private String city;


			public String getCity() {
				return city;
			}

			public void setCity(String city) {
				this.city = city;
			}

			public long getWealth() {
				return wealth;
			}

			public void setWealth(long wealth) {
				this.wealth = wealth;
			}

		   public long getAnchorId() {
			  return anchorId;
		   }

		   public void setAnchorId(long anchorId) {
			  this.anchorId = anchorId;
		   }

		   public String getNickname() {
			  return nickname;
		   }

		   public void setNickname(String nickname) {
			  this.nickname = nickname;
		   }

		   public String getPhoto() {
			  return photo;
		   }

		   public void setPhoto(String photo) {
			  this.photo = photo;
		   }

		   public int getAudience() {
			  return audience;
		   }

		   public void setAudience(int audience) {
			  this.audience = audience;
		   }

		   public double getComposite() {
			  return composite;
		   }

		   public void setComposite(double composite) {
			  this.composite = composite;
		   }


		   public boolean isCheating() {
			return isCheating;
		}

		public void setIsCheating(boolean isCheating) {
			this.isCheating = isCheating;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		@Override
		public String toString() {
			return "Anchors{" +
					"wealth=" + wealth +
					", anchorId=" + anchorId +
					", nickname='" + nickname + '\'' +
					", photo='" + photo + '\'' +
					", audience=" + audience +
					", composite=" + composite +
					", isCheating=" + isCheating +
					", latitude=" + latitude +
					", longitude=" + longitude +
					'}';
		}

	/**
	 * getId, getNickName and getAvatarUrl alias getAnchorId, getNickname and getPhoto; setting one
	 * of those fields changes the results of both methods in its pair.
	 */
	@Override
	public long getId() {
		return anchorId;
	}

	@Override
	public String getNickName() {
		return nickname;
	}

	@Override
	public String getAvatarUrl() {
    	return photo;
	}
}
