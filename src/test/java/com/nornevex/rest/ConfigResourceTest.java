/*
 * Drives the REST resource end to end over real HTTP against a Host that serves it under
 * /jira/rest/customfieldmanager/1.0. start creates the fields Story Points and Team after any that
 * the shared custom field manager already holds. The server and its database live for the whole
 * class and JUnit fixes no test order. Each test therefore creates its own mappings through create
 * and call, and looks only at rows it made.
 */
package com.nornevex.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.Host;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.CustomField;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigResourceTest {

    private static final String JSON = "application/json";
    private static Host host;
    private static CustomField points;
    private static CustomField team;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets Jetty take any free port; getPort reads back the one it took.
        host = new Host(0, "Story Points", "Team");
        List<CustomField> fields = ComponentAccessor.getCustomFieldManager().getCustomFieldObjects();
        // Host appends its two fields to the shared manager, so they are the last two even when
        // other tests created fields earlier.
        points = fields.get(fields.size() - 2);
        team = fields.get(fields.size() - 1);
    }

    @AfterClass
    public static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void listsEveryMapping() throws Exception {
        Map<?, ?> created = create("listed", points);
        List<Map<?, ?>> all = json(call("GET", "/", "admin", JSON, null, 200));
        // Lists hold every test's rows, so the row is picked out by the id the POST answer gave.
        Map<?, ?> row = all.stream().filter(m -> m.get("id").equals(created.get("id"))).findFirst().get();
        // The list must return exactly what the POST answered, created and updated dates included;
        // eight is the number of fields CfDto holds.
        assertEquals(created, row);
        assertEquals(8, row.size());
    }

    @Test
    public void listsTheHostsCustomFields() throws Exception {
        List<Map<?, ?>> all = json(call("GET", "/cfData", "admin", JSON, null, 200));
        Map<?, ?> last = all.get(all.size() - 1);
        // Team was created last, so it is the last descriptor. Jackson reads a number this small
        // as an Integer, hence intValue.
        assertEquals(team.getIdAsLong().intValue(), last.get("id"));
        assertEquals(team.getId(), last.get("customId"));
        assertEquals("Team", last.get("name"));
    }

    @Test
    public void createsMappingsFromJsonAndXmlAndRefusesADuplicateName() throws Exception {
        Map<?, ?> created = create("points", points);
        // The client sent only name and cfId; customId, cfFieldName, owner and created are filled
        // in by the server.
        assertEquals(points.getId(), created.get("customId"));
        assertEquals("Story Points", created.get("cfFieldName"));
        assertEquals("admin", created.get("owner"));
        assertNotNull(created.get("created"));

        // The root element cfDto is JAXB's default name for CfDto, with the first letter
        // lowercased.
        String xml = call("POST", "/", "admin", "application/xml",
                "<cfDto><name>team</name><cfId>" + team.getIdAsLong() + "</cfId></cfDto>", 200);
        // This check relies on cfFieldName being written directly before owner, as in CfDto's
        // field order.
        assertTrue(xml, xml.contains("<cfFieldName>Team</cfFieldName><owner>admin</owner>"));

        // This connects to the same in-memory database as Host. Only admin ever gets past the
        // admin check, so the USER table must hold exactly one row, with the profile's full name,
        // whichever tests ran before.
        try (Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:jira", "sa", "");
                ResultSet users = db.createStatement().executeQuery("SELECT USERNAME, DISPLAY_NAME FROM USER")) {
            assertTrue(users.next());
            assertEquals("admin", users.getString(1));
            assertEquals("Administrator", users.getString(2));
            assertFalse(users.next());
        }

        call("POST", "/", "admin", JSON, "{\"name\":\"points\",\"cfId\":" + team.getIdAsLong() + "}", 500);
        // No field has id 99999, since the manager numbers fields from 10000 by count, so the
        // server must answer 404.
        call("POST", "/", "admin", JSON, "{\"name\":\"lost\",\"cfId\":99999}", 404);
    }

    @Test
    public void updatesNameAndFieldAndKeepsTheCachedFieldWhenTheIdIsNotPositive() throws Exception {
        Object id = create("before", points).get("id");
        Map<?, ?> updated = json(call("PUT", "/" + id, "admin", JSON,
                "{\"name\":\"after\",\"cfId\":" + team.getIdAsLong() + "}", 200));
        assertEquals("after", updated.get("name"));
        assertEquals(team.getId(), updated.get("customId"));
        assertEquals("Team", updated.get("cfFieldName"));
        assertNotNull(updated.get("updated"));

        // A cfId of -1 is stored as sent, yet cfFieldName stays Team: a non-positive id is not
        // looked up.
        updated = json(call("PUT", "/" + id, "admin", JSON, "{\"name\":\"after\",\"cfId\":-1}", 200));
        assertEquals(-1, updated.get("cfId"));
        assertEquals("Team", updated.get("cfFieldName"));

        // An existing row with an unknown field, then an unknown row, both give 404. The list
        // check after them shows that neither failed PUT left a row renamed to lost.
        call("PUT", "/" + id, "admin", JSON, "{\"name\":\"lost\",\"cfId\":99999}", 404);
        call("PUT", "/99999", "admin", JSON, "{\"name\":\"lost\",\"cfId\":-1}", 404);
        List<Map<?, ?>> all = json(call("GET", "/", "admin", JSON, null, 200));
        assertTrue(all.stream().noneMatch(m -> m.get("name").equals("lost")));
    }

    @Test
    public void deletesAMapping() throws Exception {
        Object id = create("deleted", points).get("id");
        // The first delete answers 204 with no body; repeating it finds no row and answers 404.
        call("DELETE", "/" + id, "admin", JSON, null, 204);
        call("DELETE", "/" + id, "admin", JSON, null, 404);
        List<Map<?, ?>> all = json(call("GET", "/", "admin", JSON, null, 200));
        assertTrue(all.stream().noneMatch(m -> m.get("id").equals(id)));
    }

    @Test
    public void refusesAnonymousCallersAndUsersWhoAreNotAdmins() throws Exception {
        Object id = create("kept", points).get("id");
        // A null user sends no Authorization header at all, while user exists but is not a system
        // admin; both must get 401, even on reads.
        for (String user : new String[] {null, "user"}) {
            call("GET", "/", user, JSON, null, 401);
            call("GET", "/cfData", user, JSON, null, 401);
            call("POST", "/", user, JSON, "{\"name\":\"refused\",\"cfId\":" + team.getIdAsLong() + "}", 401);
            call("PUT", "/" + id, user, JSON, "{\"name\":\"refused\",\"cfId\":-1}", 401);
            call("DELETE", "/" + id, user, JSON, null, 401);
        }
        // The refused calls must have changed nothing: kept keeps its name and no row is named
        // refused.
        List<Map<?, ?>> all = json(call("GET", "/", "admin", JSON, null, 200));
        assertTrue(all.stream().anyMatch(m -> m.get("id").equals(id) && m.get("name").equals("kept")));
        assertTrue(all.stream().noneMatch(m -> m.get("name").equals("refused")));
    }

    private static Map<?, ?> create(String name, CustomField field) throws Exception {
        // The name is pasted into the JSON text unescaped, so it must not contain quotes or
        // backslashes.
        return json(call("POST", "/", "admin", JSON, "{\"name\":\"" + name + "\",\"cfId\":" + field.getIdAsLong() + "}", 200));
    }

    @SuppressWarnings("unchecked")
    private static <T> T json(String text) throws Exception {
        // Reading into Object gives maps for JSON objects, lists for arrays and Integer for small
        // numbers. The cast to T is unchecked, so a wrong expected type only fails later with
        // ClassCastException.
        return (T) new ObjectMapper().readValue(text, Object.class);
    }

    private static String call(String method, String path, String user, String type, String body, int status)
            throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + host.getPort()
                + "/jira/rest/customfieldmanager/1.0" + path).openConnection();
        http.setRequestMethod(method);
        // Accept matches the body's Content-Type, so a request sent as XML is answered in XML.
        http.setRequestProperty("Accept", type);
        if (user != null) {
            // The password part is filled with the username only to make a well-formed Basic pair;
            // Host's UserManager reads the name alone.
            http.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            // setDoOutput must come before getOutputStream; GET and DELETE pass a null body and so
            // send none.
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", type);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request, and the status is checked before any body is read.
        assertEquals(method + " " + path, status, http.getResponseCode());
        // HttpURLConnection's getInputStream throws for statuses of 400 and above, so error bodies
        // are read from the error stream.
        InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
        // The error stream can be null when the server sent no body, which is read as an empty
        // answer.
        if (in == null) return "";
        // The \A delimiter makes the whole stream a single token; an empty stream has no token and
        // gives "".
        try (Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return text.hasNext() ? text.next() : "";
        }
    }
}
