/*
 * Album-specific playlist that keeps its songs unique by name. Adding a song whose name is already
 * present does nothing, and removal drops the first song with a matching name.
 */
package com.braverex.data;

public class AlbumItem extends PlaylistItem {
	public AlbumItem(String listName) {
		super(listName);
	}

	public void addMusicItem(MusicItem musicItem) {
		for (MusicItem musicItemChild : musicItemList) {
			if (musicItemChild.getName().equals(musicItem.getName())) {
				return;
			}
		}

		musicItemList.add(musicItem);
	}

	public void removeMusicItem(MusicItem musicItem) {
		for (MusicItem musicItemChild : musicItemList) {
			if (musicItemChild.getName().equals(musicItem.getName())) {
				// Changing the list inside the for-each loop is only tolerated because the break
				// exits before the iterator advances again.
				musicItemList.remove(musicItemChild);
				break;
			}
		}
	}

	public int getMusicItemCount() {
		return musicItemList.size();
	}
}
