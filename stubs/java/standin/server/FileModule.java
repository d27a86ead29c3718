// Part of the server stand-in for the app's backend: chunked file uploads (/api/file/upload).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A file comes in chunks {fileName, forder, md5, size, total, index, startPos, endPos, content}.
 * Chunk 1 opens the upload and its answer names the stored file; the other chunks carry that name.
 * Each chunk's Base64 content must hold at least endPos - startPos + 1 bytes, and is kept as it
 * came (bytes beyond the range stay in the file, as a server writing the content would keep them).
 * When every index from 1 to total is in, the chunks are joined in order and the whole must match
 * the md5; the file is then served under files/ and the answer carries fileUrl (and fileSmallUrl,
 * the same picture).
 */
public class FileModule implements Module {
	private static class Upload {
		final String md5, forder;
		final int total;
		final Map<Integer, byte[]> chunks = new TreeMap<>();

		Upload(String md5, String forder, int total) {
			this.md5 = md5;
			this.forder = forder;
			this.total = total;
		}
	}

	private final Map<String, Upload> uploads = new HashMap<>();
	private State st;
	/** Test hooks: chunk indexes to refuse once, and every chunk that came ("index:bytes"). */
	private final Set<Integer> failing = new HashSet<>();
	private final List<String> log = new ArrayList<>();

	@Override
	public void register(StandInServer s) {
		st = s.state();
		s.route("/api/file/upload", this::upload);
	}

	private Reply upload(Request r) throws Exception {
		r.account();
		JSONObject b = r.json();
		int index = b.optInt("index"), total = b.optInt("total");
		String md5 = Request.need(b, "md5");
		byte[] content = Base64.getMimeDecoder().decode(b.optString("content", ""));
		long start = b.optLong("startPos"), end = b.optLong("endPos");
		if (total < 1 || index < 1 || index > total || end < start || end - start + 1 > content.length)
			return Reply.fail("FILE_000001", "分片数据不完整");
		log.add(index + ":" + content.length);
		if (failing.remove(index)) return Reply.fail("FILE_000004", "分片上传失败");
		String name;
		Upload u;
		if (index == 1) {
			String original = b.optString("fileName", "");
			String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
			name = UUID.randomUUID().toString().replace("-", "") + ext;
			u = new Upload(md5, b.optString("forder", ""), total);
			uploads.put(name, u);
		} else {
			name = Request.need(b, "fileName");
			u = uploads.get(name);
			if (u == null || !u.md5.equals(md5)) return Reply.fail("FILE_000002", "上传不存在，请从第一片开始");
		}
		u.chunks.put(index, content);
		JSONObject data = new JSONObject().put("fileName", name);
		if (u.chunks.size() == u.total) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (byte[] c : u.chunks.values()) all.write(c);
			byte[] file = all.toByteArray();
			uploads.remove(name);
			if (!Crypto.md5(file).equals(md5)) return Reply.fail("FILE_000003", "文件校验失败");
			String path = (u.forder.isEmpty() ? "" : u.forder + "/") + name;
			st.storeFile(path, file);
			data.put("fileUrl", path).put("fileSmallUrl", path).put("fileFullUrl", "files/" + path);
		}
		return Reply.ok(data);
	}

	/** The next chunk with this index is refused (as a lost chunk would be). */
	public void failChunk(int index) {
		synchronized (st) {
			failing.add(index);
		}
	}

	/** The chunks that came since the last call, "index:bytes" in order of arrival. */
	public List<String> takeChunkLog() {
		synchronized (st) {
			List<String> l = new ArrayList<>(log);
			log.clear();
			return l;
		}
	}
}
