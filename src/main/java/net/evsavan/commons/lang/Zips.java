/*
 * Writes files and directory trees into a zip on a stream the caller supplies. Every toZip
 * overload ends in the List version, which opens one ZipOutputStream and passes each file to the
 * recursive compress method; compress in turn calls Streams.transfer for file contents.
 * ZipCompress gathers files first: keepStructure or notStructure fix the layout, addFile or
 * addFiles record the files, snapshoot is optional, and compress then calls the same toZip.
 */
package net.evsavan.commons.lang;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩 Zip 文件
 */
public final class Zips {
	
	/**
	 * 压缩文件
	 * @param out 输出流
	 * @param files 待压缩的文件
	 * 
	 */
	public static void toZip(OutputStream out, File... files) throws Exception {
		toZip(out, false, false, files);
	}
	
	/**
	 * 压缩文件
	 * @param out 输出流
	 * @param keepStructure 是否保持文件结构
	 * @param files 待压缩的文件
	 * 
	 */
	public static void toZip(OutputStream out, boolean keepStructure, File... files) throws Exception {
		toZip(out, keepStructure, false, files);
	}
	
	/**
	 * 压缩文件
	 * @param out 输出流
	 * @param keepStructure 是否保持文件结构
	 * @param snapshoot 是否快照输出
	 * @param files 待压缩的文件
	 */
	public static void toZip(OutputStream out, boolean keepStructure, boolean snapshoot, File... files) throws Exception {
		toZip(out, keepStructure, snapshoot, Arrays.asList(files));
	}
	
	/**
	 * 压缩文件
	 * @param out 输出流
	 * @param files 待压缩的文件
	 * 
	 */
	public static void toZip(OutputStream out, List<File> files) throws Exception {
		toZip(out, false, false, files);
	}
	
	/**
	 * 压缩文件
	 * @param out 输出流
	 * @param keepStructure 是否保持文件结构
	 * @param files 待压缩的文件
	 * 
	 */
	public static void toZip(OutputStream out, boolean keepStructure, List<File> files) throws Exception {
		toZip(out, keepStructure, false, files);
	}
	
	/**
	 * 压缩文件
	 * @param out 输出流
	 * @param keepStructure 是否保持文件结构
	 * @param snapshoot 是否快照输出
	 * @param files 待压缩的文件
	 * @throws Exception 异常
	 */
	public static void toZip(OutputStream out, boolean keepStructure, boolean snapshoot, List<File> files) throws Exception {
		// Closing the ZipOutputStream also closes out, so the caller's stream is finished after
		// this call.
		try (ZipOutputStream zos = new ZipOutputStream(out)) {
			for (File fileItem : files) {
				// Each top-level item's own name is its entry name or path prefix; its parent
				// directories never appear in the zip.
				compress(fileItem, zos, fileItem.getName(), keepStructure, snapshoot);
			}
			zos.finish();
		}
	}
	
	private static void compress(File file, ZipOutputStream zos, String name, boolean keepStructure, boolean snapshoot) throws Exception {
		if (file.isFile()) {
			ZipEntry entry = new ZipEntry(name);
			zos.putNextEntry(entry);
			// With snapshoot, each entry is cut at the size its file had when its copy began.
			Streams.transfer(file, zos, snapshoot);
			zos.closeEntry();
		} else {
			// listFiles returns null for a path that does not exist, and that is handled like an
			// empty directory.
			File[] fileList = file.listFiles();
			if (fileList == null || fileList.length == 0) {
				// 保持文件结构时写入空文件夹
				if (keepStructure) {
					// The trailing "/" marks this entry as a directory in the zip format.
					ZipEntry entry = new ZipEntry(name + "/");
					zos.putNextEntry(entry);
					zos.closeEntry();
				}
			} else {
				for (File f : fileList) {
					if (keepStructure) {
						compress(f, zos, name + "/" + f.getName(), keepStructure, snapshoot);
					} else {
						// Without keepStructure every file is stored under its bare name, so two
						// files with the same name in different folders make putNextEntry throw a
						// duplicate-entry ZipException.
						compress(f, zos, f.getName(), keepStructure, snapshoot);
					}
				}
			}
		}
	}

	
	/**
	 * Builder: choose layout with keepStructure or notStructure, add files, optionally call
	 * snapshoot, then call compress once.
	 */
	public interface ZipCompress {
		
		ZipCompress snapshoot();

		ZipCompress addFile(File... file);

		ZipCompress addFiles(List<File> files);

		void compress() throws Exception;
	}
	
	public static ZipCompress keepStructure(OutputStream out) {
		return new ZipCompressImpl(out, true);
	}
	
	public static ZipCompress notStructure(OutputStream out) {
		return new ZipCompressImpl(out, false);
	}
	
	private static class ZipCompressImpl implements ZipCompress {

		private final OutputStream out;
		
		private final boolean keepStructure;
		
		/**
		 * Keyed by absolute path, so adding the same file twice keeps one entry at its first
		 * position; LinkedHashMap preserves the order in which files were added.
		 */
		private final Map<String, File> fileMap;

		private boolean snapshoot;
		
		private ZipCompressImpl(OutputStream out, boolean keepStructure) {
			this.out = out;
			this.keepStructure = keepStructure;
			this.fileMap = new LinkedHashMap<>();
		}
		
		@Override
		public ZipCompress snapshoot() {
			// The flag can only be switched on; nothing resets it.
			this.snapshoot = true;
			return this;
		}

		@Override
		public ZipCompress addFile(File... files) {
			Checks.verifyNotEmpty(files, "files");
			return addFiles(Arrays.asList(files));
		}

		@Override
		public ZipCompress addFiles(List<File> files) {
			Checks.verifyNotEmpty(files, "files");
			for (File file : files) {
				// Paths that do not exist are skipped without error.
				if (file.exists()) {
					fileMap.put(file.getAbsolutePath(), file);
				}
			}
			return this;
		}

		@Override
		public void compress() throws Exception {
			// Copies the map's values so that toZip works on a fixed list in the order they were
			// added.
			toZip(out, keepStructure, snapshoot, new ArrayList<>(fileMap.values()));
		}
	}
	
}
