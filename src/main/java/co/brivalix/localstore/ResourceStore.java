package co.brivalix.localstore;

import co.brivalix.resources.RemoteFileDownloader;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IoUtils;
import co.brivalix.sdk.SDKConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps a downloaded zip of resources unpacked under the cache directory, with a manifest of SHA-1
 * hashes used to detect changed or missing files.
 */
public class ResourceStore {
	private static final String storeDirName = "resourceStore";
	/**
	 * The manifest sits beside the store directory, not inside it, so deleting the store leaves
	 * the manifest in place until writeManifest overwrites it.
	 */
	private static final String manifestFileName = "resouceStoreManifest.bin";
	// The length in bytes of a sha-1 hash is 20
	private static final int hashLength = 20;

	private static String cachePath = null;
	private static final int bufferSize = 4096;

	/**
	 * Computed once and then cached, so LocalStorage must be initialised before the first call.
	 */
	public static String getStorePath() {
		if (cachePath == null) {
			cachePath = LocalStorage.getCachePath() + storeDirName + "/";
		}
		return cachePath;
	}

	// Delete a folder and everything in it
	private void deleteRecursive(File file) {
	    // Children are deleted before their directory because File.delete does not remove a
	    // non-empty directory.
	    for (File child : file.listFiles())
	        if (child.isDirectory())
	            deleteRecursive(child);
	        else
	            child.delete();
	    file.delete();
	}

	// Create a directory within a parent directory if it doesn't exist yet
	private static void ensureDirectory(File parent, String dirName) {
		File dir = new File(parent, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/*
	 * This recursive method will insert a ManifestEntry for each file found in
	 * the hierarchy starting at fileNode
	 */
	private void collectManifestEntries(File fileNode, List<ManifestEntry> entries) {
		for (File file : fileNode.listFiles()) {
			if (file.isDirectory()) {
				collectManifestEntries(file, entries);
			} else {
				// Entries record absolute paths, so the manifest matches only while the cache
				// directory stays where it is.
				entries.add(new ManifestEntry(file));
			}
		}
	}

	// Extract a zip entry to the parent folder
	private static void extractEntry(ZipInputStream zipStream, File parent, String path) throws IOException {
		// Create a new buffer and FileOutputStream
		byte[] dataBuf  = new byte[bufferSize];
		try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(new File(parent, path)))) {
			// Write all of the data in the zip entry to the file
			int count = 0;
			// read returns -1 at the end of the current entry, not of the whole archive, so exactly
			// one entry is copied.
			while((count = zipStream.read(dataBuf)) != -1) {
				dest.write(dataBuf, 0, count);
			}
		}
	}

	/**
	 * Clears the whole store first, so files dropped from the new archive cannot linger and be
	 * hashed into the new manifest.
	 */
	private boolean redownload(String url) {
		File parent = new File(LocalStorage.getCachePath() + storeDirName);
		if (parent.exists()) {
			deleteRecursive(parent);
		}
		return downloadAndExtract(url);
	}

	private boolean downloadAndExtract(String url) {
		File parent = new File(LocalStorage.getCachePath() + storeDirName);
		parent.mkdirs();

		byte[] data = RemoteFileDownloader.download(url);
		if (data != null) {
	        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
	        try {
	            ZipInputStream zipStream = new ZipInputStream(byteStream);
	            ZipEntry entry;
	            while ((entry = zipStream.getNextEntry()) != null) {
	                String path = entry.getName();
	                // Entries such as "../x" that resolve outside the store throw here, which ends
	                // extraction and makes this method return false.
	                requireInsideParent(parent, path);

	                if (entry.isDirectory()) {
	                	// Ensure the directory exists
	                	ensureDirectory(parent, path);
	                } else {
	                	// Ensure the location exists
	                	String tail = getParentPath(path);
	                	if (tail != null) {
	                		ensureDirectory(parent, tail);
	                	}

	                	extractEntry(zipStream, parent, path);
	                }
	            }

	            // Close the stream
	            zipStream.close();
	            // The manifest is rewritten only after every entry has been extracted.
	            writeManifest();
				return true;
	        } catch (IOException e) {
		        e.printStackTrace();
	        }
		}
		// Also reached when the download returns null.
		return false;
	}

	// Ensure a zip entry path resolves to a location within the parent folder
	private static void requireInsideParent(File parent, String path) throws IOException {
		String base = parent.getCanonicalPath();
		String target = new File(parent, path).getCanonicalPath();
		// Comparing against base plus the separator stops a sibling such as "resourceStoreX" from
		// passing the prefix test.
		if (!target.equals(base) && !target.startsWith(base + File.separator)) {
			throw new IOException("Zip entry outside of target directory: " + path);
		}
	}

	private static String getParentPath(String path) {
		// For "a/b/c.png" this gives "a/b"; a name with no separator gives null, so no directory
		// is created.
		int lastIndexOf = path.lastIndexOf(File.separatorChar);
    	if (lastIndexOf == -1) {
    		return null;
    	} else {
    		return path.substring(0, lastIndexOf);
    	}
	}

	/*
	 * This method will start a recursive call to collectManifestEntries and
	 * then write the resulting manifest to a file in the cache directory
	 */
	private void writeManifest() {
		List<ManifestEntry> entries = new ArrayList<ManifestEntry>();
		collectManifestEntries(new File(LocalStorage.getCachePath() + storeDirName), entries);
		File manifestFile = new File(LocalStorage.getCachePath() + manifestFileName);
		try (FileOutputStream stream = new FileOutputStream(manifestFile)) {
			DataOutputStream writer = new DataOutputStream(stream);
			// Format: an int count, then for each entry a modified-UTF path followed by the raw
			// 20-byte hash.
			writer.writeInt(entries.size());
			for (ManifestEntry e : entries) {
				e.writeTo(writer);
			}
			// Errors are swallowed; a missing or cut-short manifest makes verifyManifest return
			// false, and loadResources then redownloads.
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/*
	 * This method will check each of the manifest's entries to verify that their
	 * recorded and current hashes are the same
	 * False indicates one or more failures by the hashes.
	 */
	private boolean verifyManifest() {
		File manifestFile = new File(LocalStorage.getCachePath() + manifestFileName);
		if (manifestFile.exists()) {
			List<ManifestEntry> entries = new ArrayList<ManifestEntry>();
			try (FileInputStream stream = new FileInputStream(manifestFile)) {
				DataInputStream reader = new DataInputStream(stream);
				// A count of 0 yields no entries, and verification passes.
				int count = reader.readInt();
				for (int i = 0; i < count; i++) {
					entries.add(new ManifestEntry(reader));
				}
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				return false;
			}

			for (ManifestEntry entry : entries) {
				if (!entry.isIntact()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	private class ManifestEntry {
		public String path;
		public byte[] hash;

		// Read an entry from a file stream
		public ManifestEntry(DataInputStream stream) throws IOException {
			path = stream.readUTF();
			// hashLength matches SHA-1, whose digest is always 20 bytes.
			hash = new byte[hashLength];
			stream.read(hash);
		}

		// Generate an entry from a path
		public ManifestEntry(File file) {
			path = file.getAbsolutePath();
			hash = computeHash();
		}

		/**
		 * Returns null when the file cannot be read or SHA-1 is unavailable; isIntact reports that
		 * as a missing file.
		 */
		private byte[] computeHash() {
			byte[] digest = null;
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				byte[] contents = IoUtils.readFileBytesFromPath(path);
				if (contents != null) {
					md.update(contents);
					digest = md.digest();
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return digest;
		}

		// Write an entry to a file stream
		public void writeTo(DataOutputStream stream) throws IOException {
			stream.writeUTF(path);
			stream.write(hash);
		}

		// Returns whether the current hash and the previous hash match
		public boolean isIntact() {
			// Re-reads and re-hashes the file on every call.
			byte[] current = computeHash();
			if (current != null) {
				for (int i = 0; i < hashLength; i++) {
					if (current[i] != hash[i]) {
						BrivalixSDK.Log.verbose("File Damaged:" + path);
						return false;
					}
				}
				BrivalixSDK.Log.verbose("File OK:" + path);
				return true;
			} else {
				BrivalixSDK.Log.verbose("File Missing:" + path);
				return false;
			}
		}
	}


	/**
	 * Returns true when an up-to-date store passes its hash check or a fresh archive was
	 * extracted. A local copy whose modification time is not older than the remote one is kept
	 * only if its hashes still match.
	 */
	public boolean loadResources() {
		SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
		String remoteURL = config.getResourceStoreUrl();

		File localPath = new File(LocalStorage.getCachePath() + storeDirName);
		// If a resource store has already been downloaded
		if (localPath.exists() ) {
			long remoteTimestamp = IoUtils.getLastModified(remoteURL);
			// If we have an out of date resource store
			if (localPath.lastModified() < remoteTimestamp) {
				BrivalixSDK.Log.debug("Resource out of date, updating");
				return redownload(remoteURL);
			} else {
				BrivalixSDK.Log.debug("Resource store up to date");
				// We have an up to date copy, but we should check each individual file's validity
				if (!verifyManifest()) {
					BrivalixSDK.Log.debug("Resource hash failed, reloading");
					return redownload(remoteURL);
				}
			}
		// If we haven't downloaded anything yet
		} else {
			BrivalixSDK.Log.debug("No Resource store, downloading");
			return downloadAndExtract(remoteURL);
		}

		return true;
	}
}
